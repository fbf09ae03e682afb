/*
 * Represents a failed call as a RuntimeException that carries the CallRequest and the method name,
 * and can be passed through an Android Parcel. writeToParcel writes the message, action, method
 * name and cause details, then an exception or no-exception marker; CREATOR reads the fields back
 * in the same order and marks the result as remote.
 */
package app.dispatch

import android.os.Parcel
import android.os.Parcelable
import java.lang.reflect.Method

class CallException private constructor(
  message:String,
  val action:CallRequest?=null,
  val method:String?=null,
  cause:Throwable?=null,
  val remote:Boolean
):RuntimeException(message,cause),Parcelable {
  
  constructor(
    message: String,
    action: CallRequest? = null,
    method: Method? = null,
    cause: Throwable? = null
  )
    :this(message,action,method?.name,cause,false)
  
  override fun describeContents():Int=0
  
  override fun toString():String{
    return if(action!=null){
      // Only instances rebuilt from a parcel have remote set, because the public constructor
      // always passes false.
      val descriptor=if(remote) "${action.descriptor}: " else ""
      "${descriptor}${message}: ${action}"
    }else{
      message!!
    }
  }
  
  override fun writeToParcel(dest:Parcel,flags:Int){
    dest.writeString(message)
    dest.writeParcelable(action,0)
    dest.writeString(method)
    dest.writeString(cause?.javaClass?.name)
    dest.writeString(cause?.message)
    (cause as? Exception)?.let{
      try{
        dest.writeException(it)
      }catch(t: Throwable) {}
    }?:dest.writeNoException()
  }
  
  companion object{
    @JvmField
    val CREATOR=object:Parcelable.Creator<CallException>{
      override fun createFromParcel(parcel:Parcel):CallException{
        val message=parcel.readString()!!
        val action=(parcel.readParcelable(CallException::class.java.classLoader) as CallRequest?)
        val method=parcel.readString()
        val className=parcel.readString()
        val causeMessage=parcel.readString()
        // readException throws the exception written by writeException, which becomes the cause;
        // after writeNoException it returns normally and the cause is null.
        val exception:Throwable?=try{
          parcel.readException()
          null
        }catch(t: Throwable) {
          t
        }
        // If no cause was rebuilt, its class and message go into the message instead, e.g. "failed
        // - java.io.IOException: closed".
        return CallException(
          if(exception==null&&causeMessage!=null&&!causeMessage.isBlank())
            "${message} - $className: $causeMessage"
          else message,
          action,
          method,
          exception,
          true
        )
      }
      override fun newArray(size:Int):Array<CallException?>{
        return arrayOfNulls(size)
      }
    }
  }
}
