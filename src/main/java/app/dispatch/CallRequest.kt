package app.dispatch

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects
import app.process.Affiliation
import app.process.ProcessInfo

class CallRequest(
  val module:String,
  val affiliation:Affiliation,
  val action:String,
  val sequence:Int?=null,
  private val start:Any?=null,
  val flags:Int=0,
  private val awaitReply:Long?=null,
  private var replied:Boolean=false
):Parcelable {
  
  val descriptor by lazy{ ProcessInfo(module,affiliation) }
  
  /** Hash of the qualified action, or the plain [action] when a start is attached. */
  val key by lazy{
    // Without a start, the key hashes module, affiliation, action and the magnitude of a negative
    // sequence, so null and non-negative sequences share one key.
    if(start==null){
      // A sequence of -3 appends ":3", so a reply built from sequence 3 gets a key distinct from
      // its request.
      val action=if(sequence==null||sequence>=0){
        "$module:$affiliation:${this.action}"
      }else{
        "$module:$affiliation:${this.action}:${-sequence}"
      }
      "${action.hashCode()}"
    }else{
      action
    }
  }
  val label by lazy{
    val base=if(sequence==null) action else "$action:$sequence"
    if(awaitReply!=null) "$base!" else base
  }
  /** Counterpart of this request with the opposite affiliation and the negated [sequence]. */
  val reply by lazy{
    // The reply's start becomes the Boolean start!=null, so it remains a Start action but drops
    // any class or name.
    CallRequest(this.module,this.affiliation.opposite(),this.action,this.sequence?.let{-it},start!=null,this.flags,awaitReply,replied)
  }
  
  /** Create a new instance with the given request [sequence] number. */
  fun withSequence(sequence:Int?):CallRequest{
    if(sequence==this.sequence) return this
    return CallRequest(module,affiliation,action,sequence,start,flags,awaitReply,replied)
  }
  
  /** Create a new instance with the given [awaitReply] delay. */
  fun withAwaitReply(awaitReply:Long?):CallRequest{
    // A zero or negative delay means no awaited reply, and a changed delay clears replied.
    val ms=if(awaitReply!=null&&awaitReply<=0) null else awaitReply
    if(ms==this.awaitReply) return this
    return CallRequest(module,affiliation,action,sequence,start,flags,ms,false)
  }
  
  /**
   * Send this request through the [send] function and return the resulting [T] if it awaits a reply
   * and has not been sent previously through this instance.
   */
  fun <T> sendOnce(send:(CallRequest)->T):T?{
    var result:T?=null
    if(awaitReply!=null&&!replied){
      // Set before sending, so a send that throws still counts as used.
      replied=true
      result=send(this)
    }
    return result
  }
  
  val awaitState:Pair<Boolean,Long>
    get()=(awaitReply!=null&&!replied) to (awaitReply ?: 0L)
  
  /** Whether this is a Start action matching the given [qualifiedAction]. */
  fun matches(qualifiedAction:String):Boolean=start!=null&&key==qualifiedAction
  
  val startClass:Class<*>?
    get()=(start as? Class<*>)?:(start as? String)?.let{Class.forName(it)}
  
  /** Equality depends only on [module], [action] and [Affiliation]. */
  override fun equals(other:Any?):Boolean{
    if(other !is CallRequest) return false
    if(other===this) return true
    return module==other.module&&affiliation==other.affiliation&&action==other.action
  }
  
  override fun hashCode():Int=Objects.hash(module,affiliation,action)
  
  override fun toString():String=label
  
  override fun describeContents():Int=0
  
  /**
   * The field order must match createFromParcel. Tags 2 and 3 both read back as a String, which
   * startClass resolves with Class.forName.
   */
  override fun writeToParcel(out:Parcel,flags:Int){
    when(start){
      null->out.writeInt(0)
      is Boolean->{
        out.writeInt(1)
        out.writeInt(if(start) 1 else 0)
      }
      is Class<*>->{
        out.writeInt(2)
        out.writeString(start.name)
      }
      else->{
        out.writeInt(3)
        out.writeString(start.toString())
      }
    }
    out.writeString(module)
    // Stored by ordinal, so reordering the Affiliation values changes what parceled data decodes
    // to.
    out.writeInt(affiliation.ordinal)
    out.writeString(action)
    // MAX_VALUE stands for null, here and for awaitReply below.
    out.writeInt(sequence ?: Int.MAX_VALUE)
    out.writeInt(this.flags)
    out.writeLong(awaitReply ?: Long.MAX_VALUE)
    out.writeInt(if(replied) 1 else 0)
  }
  
  companion object{
    @JvmField
    val CREATOR=object:Parcelable.Creator<CallRequest>{
      override fun createFromParcel(parcel:Parcel):CallRequest{
        val start:Any?=
          when(parcel.readInt()){
            0->null
            1->parcel.readInt()==1
            else->parcel.readString()
          }
        return CallRequest(
          parcel.readString()!!,
          Affiliation.values()[parcel.readInt()],
          parcel.readString()!!,
          parcel.readInt().let{if(it!=Int.MAX_VALUE) it else null},
          start,
          parcel.readInt(),
          parcel.readLong().let{if(it!=Long.MAX_VALUE) it else null},
          parcel.readInt()==1
        )
      }
      override fun newArray(size:Int):Array<CallRequest?> =arrayOfNulls(size)
    }
  }
}
