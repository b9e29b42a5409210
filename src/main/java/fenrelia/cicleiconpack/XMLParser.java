/*
 * Reads the raw "appfilter" resource once, in the constructor, with a SAX handler that collects
 * each item's component and drawable names. getIcon then builds a
 * "ComponentInfo{package/activity}" key, finds the first item whose component matches it, resolves
 * that drawable in the app's own package and paints it onto a square ARGB bitmap. Because getIcon
 * reads the list the constructor filled, an instance must be fully constructed before any lookup.
 * The static pull-parser helpers work on another package's resources: parseAll lists every
 * resolvable drawable, and getExternalResId loads one drawable from the package saved in shared
 * preferences.
 */
package fenrelia.cicleiconpack;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
	private static final String APPFILTER = "appfilter";
	public static final int ICON_DRAWER = 0;
	public static final int ICON_BUBBLE = 1;

	static String getInfo="getInfo";
	/**
	 * Filled during construction; getIdentifierWithSax scans its list on every getIcon call.
	 */
	ItemXMLHandler myXMLHandler;
	/**
	 * startElement creates an entry from the item's attributes and endElement appends it, so each
	 * item element adds exactly one entry. localName is only filled in because the factory is
	 * namespace-aware.
	 */
	public class ItemXMLHandler extends DefaultHandler
	{

		ItemMaster item = null;
		private ArrayList<ItemMaster> itemsList = new ArrayList<ItemMaster>();

		public ArrayList<ItemMaster> getItemsList() {
			return itemsList;
		}


		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(localName.equals("item")){
				item = new ItemMaster(); 
				// A missing attribute is stored as null, replacing the empty-string default.
				item.setComponent(attributes.getValue("component"));
				item.setResourceName(attributes.getValue("drawable"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		throws SAXException {
			// Appends the entry built by the most recent startElement, so nesting does not produce
			// extra copies.
			if (localName.equalsIgnoreCase("item")){
				itemsList.add(item);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
		throws SAXException {


		}


	}

	/**
	 * One appfilter entry; checkComponent is an exact, case-sensitive string comparison.
	 */
	public class ItemMaster
	{
		String resourceName = "";
		String component = "";
		public void setResourceName(String resourceName){
			this.resourceName=resourceName;
		}
		public String getResourceName(){
			return resourceName;
		}

		public void setComponent(String component){
			this.component=component;
		}

		public boolean checkComponent(String compString){
			return component.equals(compString);
		}

	}

	/** The Constant TAG. */
	private static final String TAG = null;

	/**
	 * Constructor.
	 *
	 * @param ctx the Context whose raw appfilter resource is parsed
	 */
	public XMLParser(Context ctx) {
		Log.v("ListSize", "step 1");
		// First create a new XMLReader from JAXP
		XMLReader xr = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Without namespace awareness, SAX may pass an empty localName and no item would be
			// recognised.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			xr = sp.getXMLReader();
		} catch (Exception e) { throw new NullPointerException();}

		// Create a new ContentHandler and apply it to the XML-Reader
		myXMLHandler = new ItemXMLHandler();
		

		xr.setContentHandler(myXMLHandler);

		// Create the input source from the raw appfilter resource
		InputSource is = new InputSource();
		Log.v("ListSize", "step 2");
		// getIdentifier returns 0 when there is no raw appfilter, and openRawResource then throws
		// Resources.NotFoundException out of the constructor.
		int appfilterId=ctx.getResources().getIdentifier(APPFILTER, "raw", ctx.getPackageName());
		Log.v("ListSize", "step "+appfilterId);
		InputStream istr = ctx.getResources().openRawResource(appfilterId);
		is.setByteStream(istr);
		try {
			// Parse errors are logged rather than thrown, so items read before the error stay in
			// the list.
			xr.parse(is);
		} catch (Exception e) {
			Log.e("ListSize","error",e.fillInStackTrace());
		} finally {
			// The stream is closed whether or not parsing succeeded.
			try { istr.close(); } catch (IOException e) {}
		}
		Log.v("ListSize",""+myXMLHandler.getItemsList().size());
	}
	/**
	 * Linear scan where the first matching entry wins, so with duplicate components only the
	 * earlier drawable is used. Returns 0 when nothing matches or when the drawable name does not
	 * exist in the package.
	 */
	private int getIdentifierWithSax(Context ctx,String component,Resources res) {
		for(int i=0;i<myXMLHandler.getItemsList().size();i++){
			if(myXMLHandler.getItemsList().get(i).checkComponent(component)){
				String resName=myXMLHandler.getItemsList().get(i).getResourceName();
				int resid = ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
				return resid;
			}
		}
		return 0;
	}

	/**
	 * Return the Resource ID for the given component name:
	 * If the name could not be resolved or an error occurred, returns 0.
	 *
	 * @param component The name of a activity.
	 * @return Resource ID | 0
	 */
	private static int getIdentifier(Context ctx, String component,Resources res) {
		String resName = "a";
		XmlPullParser xrp=null;

			// Try to parse the XML file supplied by the developer
		if(xrp == null){
			// An xml/appfilter resource is preferred. Otherwise assets/appfilter.xml is used, and
			// failing to open it returns 0.
			int id = ctx.getResources().getIdentifier(APPFILTER, "xml", ctx.getPackageName());
			if(id != 0){
				xrp = ctx.getResources().getXml(id);
			}
			else{
				try {
					InputStream istr = ctx.getResources().getAssets().open(APPFILTER+".xml");
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					xrp = factory.newPullParser();
					xrp.setInput(istr, "UTF-8");
				} catch (Exception e) {
					return 0;
				}
			}
		}
		if(xrp != null){
			try {
				resName = parseXML(component, xrp);

				Log.e("XMLParser","ResName "+resName);
			} catch (Exception e) {
				Log.e("XMLParser","Parse failed",e);
			}
		}
		int i;
		// parseXML returns null when no item matches, which maps to 0.
		if(resName == null) {
			Log.e("XMLParser", "resName = null");
			i = 0;
		}
		else{
			i = ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
		}
		return i;
	}
	private static float scalefactor = 1;
	private static int  iconmask;
	private static ArrayList<Integer> iconbacks;
	private static int iconupon;
	/**
	 * Simple timer. startLap records the current time and resets the counter. Each getLap logs the
	 * milliseconds since that start under tag "LAP" plus the counter, then increments the counter.
	 */
	static class CMETER{

		long startTime = 0;
		int count=0;

		void startLap(){
			startTime = System.currentTimeMillis();
			count = 0;
		}
		void getLap(){
			Log.v("LAP"+count,"time: "+(System.currentTimeMillis()-startTime));
			count++;
		}

	}

	/**
	 * Resets the static icon settings to their defaults: scale 1, no mask, no backgrounds, no
	 * overlay.
	 */
	public static void clearCache(){
		Log.e("XMLParser","Cache clear");
		scalefactor = 1;
		iconmask=0;
		iconbacks=null;
		iconupon=0;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public Bitmap getIcon(final Context ctx, String packageName, String activityname, int userid, int size) {

		final Bitmap iconbitmap;
		// The side is the larger of size and 8dp in pixels. With density 3.0, size 20 gives a
		// 24x24 bitmap, while size 48 stays 48x48.
		float scale = Resources.getSystem().getDisplayMetrics().density;

		// the bitmap is at least 8dp wide
		if(size > scale*8)
			iconbitmap = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);
		else
			iconbitmap = Bitmap.createBitmap((int)(scale*8),(int)(scale*8), Bitmap.Config.ARGB_8888);
		final Canvas canvas =new Canvas(iconbitmap);

		// The key must match the appfilter component attribute exactly, e.g.
		// "ComponentInfo{com.example/com.example.Main}".
		final StringBuilder sb = new StringBuilder();
		sb.append("ComponentInfo{");
		sb.append(packageName);
		sb.append("/");
		sb.append(activityname);
		sb.append("}");
		String component = sb.toString();


		final int iconres=getIdentifierWithSax(ctx,component,ctx.getResources());
		Drawable icon = null;

		if (iconres!=0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { // getDrawableForDensity() method was added in API 15
				try	{
					DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
					// Asks for twice the screen density so a higher-resolution variant is chosen
					// and scaled down into the bitmap; at 480 dpi it requests 960. Any failure
					// here is swallowed and handled by the fallback below.
					icon = ctx.getResources().getDrawableForDensity(iconres, metrics.densityDpi*2);

					Log.i("WhiteIconPack", "w: " + icon.getIntrinsicWidth() + "/h: " + icon.getIntrinsicHeight());

				} catch (Exception e) {
				}
			}
			if (icon == null) { // something goes wrong when attempting loading the icon trough getDrawableForDensity()
				try	{
					// Loads at the default density; a missing resource makes the whole call return
					// null.
					icon = ctx.getResources().getDrawable(iconres);
				} catch (Resources.NotFoundException e) {
					return null;
				}
			}

			icon.setFilterBitmap(true);
			// The bounds stretch the drawable over the entire bitmap, so a non-square drawable is
			// distorted to square.
			icon.setBounds(0, 0, iconbitmap.getWidth(), iconbitmap.getHeight());
			icon.draw(canvas);
			canvas.save();
		}
		else
			return null;

		return iconbitmap;
	}
	/**
	 * Advances the parser until the first item whose component equals the key and returns its
	 * drawable attribute, which may itself be null. It returns null at the end of the document.
	 * The parser is left at the matched position.
	 */
	private static String parseXML(String component, XmlPullParser xpp)
	throws XmlPullParserException, IOException {
		String s = null;
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (xpp.getName().equals("item") && xpp.getAttributeValue(null, "component") != null
				   && xpp.getAttributeValue(null, "component").compareTo(component) == 0) {
					s = xpp.getAttributeValue(null, "drawable");
					break;
				}
			}
			eventType = xpp.next();
		}
		return s;
	}
	/**
	 * The prefs file is named after this app's package. The stored package under key defaults to
	 * this app. Returns null if that package is not installed, the name does not resolve (id 0),
	 * or loading fails.
	 */
	public static Drawable getExternalResId(String resourcename, String key, Context context)
	{
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        String CURRENTTHEME = prefs.getString(key, context.getPackageName());
        Resources theme = null;
		int resid = 0;
        Drawable drawable = null;
		try {
            theme = context.getPackageManager().getResourcesForApplication(CURRENTTHEME);
            resid = theme.getIdentifier(resourcename, "drawable", CURRENTTHEME);
        } catch (Exception e) { }
		if (resid > 0) {
			try {
				drawable = theme.getDrawable(resid);
			} catch (Exception e) { }
		}

		return drawable;
	}
	
	private static List<Pair<Integer, String>> parseAll(Context ctx, Resources res, String themename, String filename) throws XmlPullParserException, IOException {
		return parseAll(ctx, res, themename, filename, false);
	}
	/**
	 * Uses the xml resource named filename in themename if present. Otherwise it reads
	 * assets/drawable.xml from the theme's assets, or from this app's assets when internal is
	 * true; the asset name does not depend on filename. Pairs follow document order, duplicates
	 * are kept, and names that do not resolve are skipped. Returns null when the asset cannot be
	 * opened.
	 */
	private static List<Pair<Integer, String>> parseAll(Context ctx, Resources res, String themename, String filename, boolean internal) throws XmlPullParserException, IOException {
	    Integer idd;
	    List<Pair<Integer, String>> resources = new ArrayList<Pair<Integer, String>>();
		XmlPullParser xpp = null;
		InputStream istr = null;

			// Try to parse the XML file supplied by the developer
		if(xpp == null){
			int id = res.getIdentifier(filename, "xml", themename);
			if(id != 0){
				xpp = res.getXml(id);
			}
			else{
				try {
				    if (internal) istr = ctx.getResources().getAssets().open("drawable.xml");
				    else istr = res.getAssets().open("drawable.xml");
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					xpp = factory.newPullParser();
					xpp.setInput(istr, "UTF-8");
				} catch (Exception e) {
					return null;
				}
			}
		}
		if(xpp != null){
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("item")) {
						String s = xpp.getAttributeValue(null, "drawable");
        				Log.d(TAG, "drawable: "+s);
        				if (s != null) {
        					idd = res.getIdentifier(s, "drawable", themename);
        					if (idd != 0) resources.add(new Pair<Integer, String>(idd, s));
        				}
					}
				}
				eventType = xpp.next();
			}
			// Only the asset stream needs closing; a resource XmlPullParser opens no stream here.
			if (istr != null) istr.close();
			return resources;
		}
		return null;
	}


	/**
	 * Tries xml/drawable, then xml/appfilter, then this app's own drawable.xml asset, and only
	 * moves on while the result is null. A found file with no resolvable items returns an empty
	 * list and stops the chain. If every step fails, null is returned.
	 */
	public static List<Pair<Integer, String>> parseAll(Context ctx, Resources res, String themename) {
	    List<Pair<Integer, String>> result = null;
        try {
            result = parseAll(ctx, res, themename, "drawable");
        } catch (Exception e) {
            Log.e("Errore", "Parsing drawable", e.fillInStackTrace());
        }
	    if (result == null) {
            try {
                result = parseAll(ctx, res, themename, APPFILTER);
            } catch (Exception e) {
                Log.e("Errore", "Parsing appfilter", e.fillInStackTrace());
            }
            if (result == null) {
                try {
                    result = parseAll(ctx, res, themename, "drawable", true);
                } catch (Exception e) {
                    Log.e("Errore", "Parsing drawable", e.fillInStackTrace());
                }
            }
       
        }
	    return result;
	}
}
