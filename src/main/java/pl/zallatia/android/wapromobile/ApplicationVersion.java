/*
 * Maps the two application versions to the numbers 1 and 2 and back.
 */
package pl.zallatia.android.wapromobile;

public enum ApplicationVersion
{
     Start(1),     
     Bussines (2)
     ;   
     
     /**
      * Linear search over values(); 2 gives Bussines, and any number other than 1 or 2 gives null.
      */
     public static ApplicationVersion getApplicationVersion(int value){
    	 ApplicationVersion result = null;
    	 for(ApplicationVersion item: ApplicationVersion.values()){
    		 if(item.getValue() == value){
    			 result = item;
    			 break;
    		 }
    	 }
    	 return result;
     }
     
     ApplicationVersion(final int val) {
    	 this._value = val;	 
     }
     
     private int _value;
     
     public int getValue(){
    	 return this._value;
     }
     
}
