/*
 * Static wrappers over one private SharedPreferences file named after the app's package. Each
 * setter commits synchronously before returning. Getters fall back to defaults, and some recover
 * when a key holds a value of another type. Array and resource helpers return a default or null
 * instead of throwing.
 */
package fenrelia.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;

public class Pref {


	
	/**
	 * Returns the same file every other method here opens.
	 */
	public static SharedPreferences getSharedPreferences(Context c) {
		return c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * With no default given, a missing key reads as the string "true".
	 */
	public static String get(Context c, String key) {
		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getString(key, "true");
	}
	
	public static long getLong(Context c,String key, long v) {
		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getLong(key,v);
	}
	
	public static void setLong(Context c,String key, long v) {

		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edt=prefs.edit();
		edt.putLong(key, v);
		edt.commit();
	}
	
	public static String get(Context c, String key, String defvalue) {
		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getString(key,defvalue);
	}
	
	public static int get(Context c, String key, int defvalue) {
		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getInt(key,defvalue);
	}
	
	public static void remove(Context c, String key) {
		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=prefs.edit();
		edit.remove(key);
		edit.commit();
	}
	
	public static boolean getBoolean(Context c, String key, boolean defvalue) {
		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		boolean b;
		try {
			b=prefs.getBoolean(key, defvalue);
		} catch (Exception e) {
			// A value of another type is stored under this key: drop it
			if (prefs!=null) {
				SharedPreferences.Editor ed=prefs.edit();
				ed.remove(key);
				ed.commit();
				// The key was just removed, so this reread yields defvalue.
				b=prefs.getBoolean(key, defvalue);
			} else
				b=defvalue;
		}
		return b;
	}
	
	public static void set(Context c, String key, String value) {
		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edt=prefs.edit();
		edt.putString(key, value);
		edt.commit();
	}
	
	public static void set(Context c, String key, Bitmap value) {
		// After the bitmap is handed to tool, a new random string is stored under the same key, so
		// that preference's value changes on every call.
		tool.writeBitmapToFile(c, key, value);
		set(c, key, "changed"+Math.random());		
	}
	
	public static void set(Context c, String key, Boolean value) {
		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edt=prefs.edit();
		edt.putBoolean(key, value);
		edt.commit();
	}
	
	/**
	 * Parses the stored string. A missing key reads as "true", which fails to parse, so -1 is
	 * returned. Any stored value that is not a number, or is of another type, also gives -1.
	 */
	public static int getInt(Context c, String key){
		
		int i=-1;
		try {
			String s;
			
			s = Pref.get(c, key);
			i=Integer.parseInt(s);
		} catch (Exception e){
			
		}
		return i;
	}
	
	/**
	 * A missing key returns defvalue via its string form, so default 5 gives "5" and then 5. If
	 * the key holds a real int, getString throws, and the catch reads it with getInt.
	 */
	public static int getInt(Context c, String key, int defvalue){

		int i=0;
		try {
			String s;
			
			s = Pref.get(c, key, defvalue+"");
			i=Integer.parseInt(s);
		} catch (Exception e){
			SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
			i= prefs.getInt(key, defvalue);
		}

		return i;
	}
	
	public static void setInt(Context c, String key, int value){
		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edt=prefs.edit();
		edt.putInt(key, value);
		edt.commit();
	}
	
	
	public static void setBackgroundDrawer(Context c, int value){
		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edt=prefs.edit();
		edt.putInt("BackgroundDrawer", value);
		edt.commit();
	}
	/**
	 * Returns 2 when no value has been set.
	 */
	public static int getBackgroundDrawer(Context c){
		SharedPreferences prefs=c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getInt("BackgroundDrawer", 2);
	}
	
	
	/**
	 * A null array or an out-of-range selector, such as -1 or array.length, gives defvalue.
	 */
	public static int getFromArray(int[] array, int selector, int defvalue) {
		int a;
		try {
			a = array[selector];
		} catch (Exception e) {
			a = defvalue;
		}
		return a;
		}
	
	public static String getFromArray(String[] array, int selector, String defvalue) {
		String a;
		try {
			a = array[selector];
		} catch (Exception e) {
			a = defvalue;
		}
		return a;
		}
	
	/**
	 * The array is looked up by name in another package's resources. If it is not found,
	 * getIdentifier gives 0, the lookup throws, and null is returned.
	 */
	public static String[] getExternalStringArray(Resources res, String resource_name, String packagename) {
		String[] a = null;
		try {
			a = res.getStringArray(res.getIdentifier(resource_name, "array", packagename));
		} catch (Exception e) {
		}
		return a;
	}
	
	public static int[] getExternalIntArray(Resources res, String resource_name, String packagename) {
		int[] s = null;
		try {
			s = res.getIntArray(res.getIdentifier(resource_name, "array", packagename));
		} catch (Exception e) {
		}
		return s;
	}

}
