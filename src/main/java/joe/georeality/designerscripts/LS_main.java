/*
 * Scales the views in this layout by a fixed scale rate.
 */
package joe.georeality.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_main 
{

	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
		// The rate is set before scaling so that scaleAll uses 0.3.
		LayoutBuilder.setScaleRate(0.3d);
		LayoutBuilder.scaleAll(views);
	}

}
