/*
 * Looks up app resources by name at run time: drawables from a path's file name, strings from a
 * key, and drawables from a key. When nothing matches it returns 0, null or the key.
 */
package com.pelrotor.eventyalibrary.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourcesHelpers {
	
	public static int getImageIdFromString(String path, Context context){
		int resource_id=0;
		if(path!=null){
			// Keeps the last path segment up to its first dot, so "img/icons/map_pin.png" looks up
			// the drawable "map_pin". getIdentifier returns 0 when there is no match, as the
			// method does for a null path.
			String[] imagePath = path.split("\\/");
			String resourceIdAsString = imagePath[imagePath.length-1].split("\\.")[0];

			 resource_id = context.getResources().getIdentifier(resourceIdAsString, "drawable", context.getPackageName());
		}
		
		return resource_id;
	}
	
	public static Drawable getDrawable(String imageName, Context context){
		Drawable drawable = null;
		int resource_id = getImageIdFromString(imageName, context);
        // Returns null, not an exception, when the name has no drawable.
        if(resource_id != 0){
        	drawable = context.getResources().getDrawable(resource_id);
        }
		return drawable;
	}

    /**
     * Get string resource by key, or the key itself if there is none.
     */
    public static String getResourceNameByKey(Context act, String resKey)
    {
        if(resKey == null)
        {
            return "";
        }
        // Hyphens become underscores, so "event-date" looks up "event_date". When nothing matches,
        // the underscored key is returned, not the original.
        resKey = resKey.replaceAll("\\-", "\\_");

        String packageName = act.getPackageName();

        int resourceNameResId = 0;
        String resourceName = resKey;
        try
        {
            resourceNameResId = act.getResources().getIdentifier(resKey, "string", packageName);
            if ( resourceNameResId != 0 )
                resourceName =  act.getResources().getString(act.getResources().getIdentifier(resKey, "string", packageName));
        }
        catch( Exception e )
        {
            resourceName = resKey;
        }

        return resourceName;
    }

    // getIdentifier takes the type name ("drawable"), not the folder name.
    public static Drawable getResourceDrawableByKey(Context act, String resKey)
    {
        String str = "drawable/"+resKey;
        // An unknown name gives id 0, and the resulting getDrawable exception is swallowed, so the
        // method returns null.
        int resourceNameResId = act.getResources().getIdentifier(str, null, act.getPackageName());
        Drawable image = null;
        try{
            image = act.getResources().getDrawable(resourceNameResId);
        }catch(Exception e){

        }
        return image;
    }
}
