package com.solmera.fbsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solberen.resource.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {

	private StringUtils() {
	}

	/**
	 * Check if text looks like a phone number.
	 * @param phonenum
	 * @return
	 */
	public static boolean isPhoneNumber(String phonenum) {
		// matches() needs the whole string to be exactly 11 digits, with no '+' or separators.
		Pattern patter = Pattern.compile("\\d{11}");
		Matcher matcher = patter.matcher(phonenum);
		return matcher.matches();
	}
	
	/**
	 * is facebook accout
	 * @param fbid
	 * @return
	 */
	public static boolean isFBLogin(String fbid){
	  return fbid.endsWith("@facebook");
	}
	
	/**
   * is google accout
   * @param fbid
   * @return
   */
  public static boolean isGoogleLogin(String fbid){
    return fbid.endsWith("@google");
  }
	
	/**
	 * get fb id
	 * @param account
	 * @return
	 */
	public static String getFBidFromAccount(String account){
	  // Takes the text before the first '@', or the whole string when there is none. "@facebook"
	  // gives "".
	  return account.split("@")[0];
	}
	
	/**
   * get google id
   * @param account
   * @return
   */
  public static String getGoogleidFromAccount(String account){
    return account.split("@")[0];
  }
	
	/**
	 * iS TOURIST
	 * @param name
	 * @return
	 */
	public static boolean isTourist(String name){
	  return name.endsWith("@tourist");
	}
	
	/**
	 * is solmera account
	 * @param id
	 * @return
	 */
	public static boolean isKingnetid(String id){
	  // True for any id without '@'. Every suffix checked above contains '@', so this never
	  // overlaps with them.
	  return id.indexOf('@')==-1;
	}
	/**
	　　* 判断Email地址的合法性
	　　* @param emailStr
	　　* @return
	　　*/
	public static boolean isEmail(String emailStr) {
	String checkemail = "^[\\w+-]+(\\.[\\w+-]+)*@[\\w-]+(\\.[\\w-]+)+$";
	Pattern pattern = Pattern.compile(checkemail);
	Matcher matcher = pattern.matcher(emailStr);
	return matcher.matches();
	}
	/**
	 * Check if text is legal string
	 * @param string
	 * @return
	 */
	public static boolean isLegalString(String string){
		// Only letters, digits and underscore, at least one. An empty string fails.
		Pattern patter = Pattern.compile("\\w+");
		Matcher matcher = patter.matcher(string);
		return matcher.matches();
	}
	
	 /**
	  * Reads {"data":[{"id":..,"app":{"id":..}}]} into [{"id":..,"appid":..}]. Returns null for
	  * null input or any missing key.
	  */
	 public static String getStrngFromJson(JSONObject jsonObject){
		  if(jsonObject==null)return null;
		  try {
		      JSONArray tArray=new JSONArray();
          JSONArray jsonArray = jsonObject.getJSONArray("data");
          for(int i=0;i<jsonArray.length();i++){
            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
            JSONObject jsonObject3 = new JSONObject();
            String id = jsonObject2.getString("id");
            String appid = jsonObject2.getJSONObject("app").getString("id");
            jsonObject3.put("id", id);
                jsonObject3.put("appid", appid);
            tArray.put(jsonObject3);
          }
          return tArray.toString();
      } catch (Exception e) {
        e.printStackTrace();
      }
		  return null;
		  
	 }
	 
	  public static boolean isEmpty( String input ) {
        // Whitespace-only input also counts as empty.
        return null == input || "".equals( input.trim() );
	  }
	
		/**
		 * Returns the device id reported by the telephony service.
		 * @param mContext
		 * @return
		 * @throws Exception if the device id is unavailable
		 */
		public static String getDeviceNo(Context mContext) throws Exception {
			TelephonyManager phoneMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = phoneMgr.getDeviceId();
			// A null id becomes an exception carrying the localized resource message.
			if(imei == null){
				//can't get device id,throw exception.
				throw new Exception(getLocalizedString(mContext,R.string.com_solmera_fbsdk_can_get_device_id));
			}
			Log.e("solmera","device id:"+imei);
			return imei;
		}
		
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',  
		        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };  
	  
	private static String toHexString(byte[] b) {  
	    StringBuilder sb = new StringBuilder(b.length * 2);  
	    for (int i = 0; i < b.length; i++) {  
	        // Masking before the shift keeps negative bytes in 0..15. Byte 0xA5 becomes "a5", so
	        // an MD5 result is 32 lowercase hex chars.
	        sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);  
	        sb.append(HEX_DIGITS[b[i] & 0x0f]);  
	    }  
	    return sb.toString();  
	} 
	
	/**
	 * Returns "" if MD5 is unavailable. If UTF8 encoding throws, no bytes are fed and the digest
	 * of empty input is returned.
	 */
	public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try {
				digest.update(s.getBytes("UTF8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            byte messageDigest[] = digest.digest();
            return toHexString(messageDigest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
	
	/**
	 * If decoding throws, the input is returned unchanged.
	 */
	public static String decode(String in) {
		try {
			return decode(in.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			return in;
		}
	}

	private static String decode(char[] in) throws Exception {
		char[] out = new char[in.length];
		int outLen = 0;
		int off = 0, off1 = 0;
		for (; off < in.length;) {
			char c = in[off++];
			if (c == '\\') {
				if (in.length > off) {
					c = in[off++];
					if (c == 'u') {
						off1 = off;
						if (in.length >= off1 + 4) {
							int value = 0;
							boolean isUnicode = true;
							for (int i = 0; i < 4; i++) {
								c = in[off1++];
								switch (c) {
								case '0':
								case '1':
								case '2':
								case '3':
								case '4':
								case '5':
								case '6':
								case '7':
								case '8':
								case '9':
									value = (value << 4) + c - '0';
									break;
								case 'a':
								case 'b':
								case 'c':
								case 'd':
								case 'e':
								case 'f':
									value = (value << 4) + 10 + c - 'a';
									break;
								case 'A':
								case 'B':
								case 'C':
								case 'D':
								case 'E':
								case 'F':
									value = (value << 4) + 10 + c - 'A';
									break;
								default:
									isUnicode = false;
								}
							}
							if (isUnicode) {
								out[outLen++] = (char) value;
								// Only a valid escape moves past all four digits. On failure, off
								// still points just after 'u', and scanning resumes from there.
								off = off1;
							} else {
								// not a valid escape: keep "\\u" and the first following char literally
								out[outLen++] = '\\';
								out[outLen++] = 'u';
								out[outLen++] = in[off++];
							}
						} else {
							out[outLen++] = '\\';
							out[outLen++] = 'u';
						}
					} else if (c == 'f') {
						c = '\f';
						out[outLen++] = c;
					} else if (c == 'n') {
						c = '\n';
						out[outLen++] = c;
					} else if (c == 'r') {
						c = '\r';
						out[outLen++] = c;
					} else if (c == 't') {
						c = '\t';
						out[outLen++] = c;
					} else {
						out[outLen++] = '\\';
						out[outLen++] = c;
					}
				} else {
					out[outLen++] = '\\';
				}
			} else {
				out[outLen++] = c;
			}
		}
		return new String(out, 0, outLen);
	}
	
	public static String getLocalizedString(Context context,int resId){
	  return context.getResources().getString(resId);
	}
}
