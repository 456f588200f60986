/*
 * Keeps static handles to the application context, its resources and its assets. Other code can
 * then look up and open resources by name or id without passing a Context. init must run first;
 * until then the fields are null.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

public class ResourceHelper
{
	private static Context appContext = null;
	private static Resources resources = null;
	private static AssetManager assets = null;

	public static int getResourceId(String resourceName, String className)
	{
		Resources res = getResources();
		// getIdentifier returns 0 when no resource of that name and type exists in the app's
		// package.
		return res.getIdentifier(resourceName, className, appContext.getPackageName());
	}
	
	public static Context getContext() {
		return appContext;
	}
	
	public static InputStream openRawResource(int rawId)
	{
		Resources res = getResources();
		return res.openRawResource(rawId);
	}
	
	public static String getString(String name) {
		String s = null;
		try
		{
			int id = ResourceHelper.getResourceId(name, "string");
			s = ResourceHelper.getResources().getString(id);
		}
		catch (Exception e)
		{
			// Reached when the name does not resolve, because id 0 makes getString throw; the
			// method then returns null.
			Logger.error("ERROR: Couldn't find string: " + name);
			e.printStackTrace();
		}
		return s;
	}

	public static void init(Context context)
	{
		appContext = context.getApplicationContext();
		resources = appContext.getResources();
		assets = appContext.getAssets();
	}

	public static Resources getResources() {
		return resources;
	}
	
	public static InputStream openAsset(String assetName) throws IOException
	{
		return assets.open(assetName);
	}

	public static InputStream openRawByName(String s)
	{
		int id = ResourceHelper.getResourceId(s, "raw"); 
		return ResourceHelper.openRawResource(id);
	}
}
