/*
 * Looks up resource ids by name at run time through Resources.getIdentifier in the app's own
 * package. Layouts, ids and strings can then be found without the generated R class.
 */
package app.update.config;

import android.content.Context;
import android.content.res.Resources;

public class ResourceIds 
{
	/**
	 * The constant names match the type strings passed to getIdentifier.
	 */
	public static enum ResourceType
	{
		id,
		string,
		layout
	}
	
	public static int getIdRes(Context context, String name)
	{	
		Resources resources = context.getResources();
		
		String packageName = context.getPackageName();
		
		return resources.getIdentifier(name, "id", packageName);
	 
	}

	public static int getLayoutRes(Context context, String name)
	{   
		Resources resources = context.getResources();

		String packageName = context.getPackageName();
  
		return resources.getIdentifier(name, "layout", packageName);
 
	} 

	public static int getStringRes(Context context, String name)
	{
		Resources resources = context.getResources();
		
		String packageName = context.getPackageName();
		
		return resources.getIdentifier(name, "string", packageName);
 
	}
	
	/**
	 * Dispatches on the type to one of the three lookups. getIdentifier returns 0 when no resource
	 * has that name, and a null type also falls through to 0.
	 */
	public static int getResourceId(Context context,String name,ResourceType type)
	{
		 if(type == ResourceType.id)
		 {
			 return getIdRes(context,name);
		 }
		 else if (type == ResourceType.string)
		 {
			 return getStringRes(context,name);
		 }
		 else if (type == ResourceType.layout)
		 {
			 return getLayoutRes(context,name);
		 }
		 
		 return 0;
	}		
  
}
