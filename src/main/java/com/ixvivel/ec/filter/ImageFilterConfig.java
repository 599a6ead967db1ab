/*
 * Static settings for the image filters and the app's storage folder. The four filter arrays are
 * parallel, so entry i of each one describes the same filter. Entry 0 is the no-filter choice,
 * with an empty effect and an empty command.
 */
package com.ixvivel.ec.filter;

import android.os.Environment;

import com.ixvivel.ec.R;

public class ImageFilterConfig
{

	public static String appId = "YOUR_APP_ID";

	public static String jsApiList = "get_user_info,get_simple_userinfo,add_share";

	/**
	 * Built once when the class loads, from the external storage root plus a fixed subfolder. It
	 * ends with a slash, so callers can append a file name directly.
	 */
	public static final String storageDir = Environment.getExternalStorageDirectory().toString() + "/jky/xht/";

	/**
	 * All four arrays must keep the same length (six) and the same order. Adding or moving a
	 * filter in one array without the others shifts the name, icon and command away from the
	 * effect.
	 */
	public static final String[] filterEffects = { "", "@adjust saturation 0 @adjust level 0 0.83921 0.8772",
			"@curve R(0, 0)(167, 97)(255, 255)B(0, 0)(98, 175)(160, 200)(255, 255)",
			"@curve RGB(0, 0)(149, 116)(255, 255)R(0, 0)(76, 95)(103, 122)(255, 255)G(0, 0)(28, 70)(65, 124)(125, 204)(255, 255)",
			"@curve R(0, 0)(43, 77)(56, 104)(100, 166)(255, 255)G(0, 0)(35, 53)(255, 255)B(0, 0)(110, 123)(255, 212)",
			"@curve R(5, 49)(85, 173)(184, 249)G(23, 35)(65, 76)(129, 145)(255, 199)B(74, 69)(158, 107)(255, 126)" };
	public static final String[] filterNames = { "无", "黑白", "冰皇", "艾碧斯", "蓝调", "舞台" };
	public static final String[] filterCommands = { "", "lutyuv='u=128:v=128'", "lutyuv='y=val-25:u=val+30:v=val-30'",
			"lutyuv='y=val-25:u=val-15:v=val-15'", "lutyuv='y=val:u=val-17:v=val+17'",
			"lutyuv='y=val:u=val-65:v=val+45'" };
	public static final int[] filterIcons = { R.drawable.ic_empty, R.drawable.ic_bw, R.drawable.ic_ice,
			R.drawable.ic_absinth, R.drawable.ic_blues, R.drawable.ic_stage };

}
