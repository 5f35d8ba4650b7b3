/*
 * Masks message text reversibly: encrypt wraps the bytes in start and end markers, XORs each byte
 * with the key and a fixed pad, and Base64-encodes the result; decrypt reverses these steps and
 * checks the markers. The key is a static field that each construction refreshes from
 * Preferences.CurrentKey, loading it through DBAdapter.getPassword while it is still null, so an
 * instance must be built before encrypt or decrypt is used.
 */
package pritaRel.SMSSafe;

import android.content.Context;

import biz.source_code.base64Coder.Base64Coder;

public class Security {
	private final Context context;
	/**
	 * Static, so it is shared by every instance and overwritten on each construction.
	 */
	private static String sKey;
	
	/**
	 * Description :
	 * 
	 *   Provide encryption and decryption of byte arrays.
	 *   Currently uses a byte XOR with a repeating key
	 *   
	 *   Public methods encrypt and decrypt take a byte array
     *   and perform encryption or decryption based on the 
     *   security object's password. 
     *   
     *   Decryption checks the header markers added on encryption
     *   to detect errors.
     */

	
    /**
     * Constructor 
     * 
     * Load the current key from the database if it is not known yet.
     */
    public Security(Context ctx) {
    	this.context = ctx;
		if (Preferences.CurrentKey==null){
			DBAdapter db = new DBAdapter(ctx);
			try {
				// The return value is ignored; sKey is read from Preferences.CurrentKey
				// afterwards, and the database is closed in the finally block.
				db.getPassword();
			}
			finally {
				db.close();
			}
		}
         sKey =Preferences.CurrentKey;
    }
    
	public static int unsignedByteToInt(byte b) {
		// Masks off sign extension, so (byte)-1 becomes 255 rather than -1.
		return b & 0xFF;
		}	

    /**
     * Each byte of the input is XOR'd with the key and a fixed pad.
     * 
     * On encryption a marker is added before and after the data;
     * on decryption the markers are checked and removed.
     * 
     * @param encrypt = true to encrypt, false to decrypt
     * 
     * @param key = the mask to apply to input byte array
     * 
     * @param input = the byte array to convert to XOR
     * 
     * @return = the XOR converted input array
     */
	private static byte[] encryptInternal(boolean encrypt, byte[] key,byte[] input) {
		String s="6572sqd16wf52e4f6er3tcy9u3ibpco9;3l4k5heg57f3b0d2sacz1xec4v2bfn9m42f,3.f~e746!@e#4$f%4^9^6&c*f(7)9_e+4z5A2Q6W1S3X5EbR01T4Y6U6IO4P26L,9M4KfI3UfHeB4Y5GeV4RfD9XeE4S5ZeW4AbQ0194cF1GeH4Y2IfMKH4Jf6JK1L4B1G2F1G3A5WfE3R5G2M3,fF7Fb0H1f4GD1DeF4G2Mf.9L4IfUYUYUDRTSWRD";
		byte[] bRandom = s.getBytes();
		// Only the first two bytes of each marker are written, so indices 1 and Len-HdLen+1 need
		// HdLen to be at least 2.
		Integer HdLen =Preferences.HdFlag.length();
		
		
		int Len = input.length;
		
		// For example, with a 5-byte input and HdLen 2, Len is 9: marker at 0-1, data at 2-6,
		// marker copy at 7-8.
		if (encrypt) Len =Len + HdLen + HdLen;
		
		byte[] bInput = new byte[Len];  
		byte[] cipherText =  new byte[Len];
		
		//copy original to padded one
		if (encrypt){
			System.arraycopy(input, 0, bInput, HdLen, input.length);
			bInput[0]=(byte) 100;
			bInput[1]=(byte) 104;
			
			bInput[Len-HdLen]=bInput[0];
			bInput[Len-HdLen+1]=bInput[1];
		}
		else System.arraycopy(input, 0, bInput, 0, input.length);
		
	    for (int i = 0; i < bInput.length; i++) {
	    	byte b = bInput[i];
	        
	        // Key and pad are indexed from i + Len; a ciphertext has the same length as the padded
	        // plaintext, so decryption uses the same Len and lines up with the same mask bytes.
	        // The pad uses only its first 255 bytes.
	        byte w = key[(i + Len) % key.length];
	        byte y = bRandom[(i + Len) % 255];
	        
	        // XOR is its own inverse, so this one loop serves both directions.
	        cipherText[i] = (byte) (unsignedByteToInt(b) ^ unsignedByteToInt(w)^ unsignedByteToInt(y));

	    }
		
		if (encrypt) return cipherText;
	    
	    byte[] cipherText1;
	    
	    //empty input decrypts to ""; otherwise the leading and trailing markers must match
	    if (Len==0) cipherText1="".getBytes();
	    else if ((cipherText.length>=HdLen+HdLen) && cipherText[0]==cipherText[Len-HdLen] && cipherText[1]==cipherText[Len-HdLen+1]){
	    	int Len1 = Len-HdLen-HdLen;
		    cipherText1 = new byte[Len1];	
		    System.arraycopy(cipherText, HdLen, cipherText1, 0, Len1);	    	
	    }else {
	    	cipherText1="The message cannot be decryipted".getBytes();	    	
	    }
	    
	    return cipherText1;
	}
    
	public String encrypt(byte[] input) {
	    byte[] cipherText = encryptInternal(true, sKey.getBytes(), input);
	    
	    // Base64 turns the raw bytes into text that can be stored as a string.
	    return new String(Base64Coder.encode(cipherText));
	}	


    public String decrypt(String input) {
    	byte[] cipherText = Base64Coder.decode(input);
    	
    	return new String(encryptInternal(false, sKey.getBytes(),cipherText));  	
    }    



}
