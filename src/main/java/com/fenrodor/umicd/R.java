package com.fenrodor.umicd;

public final class R {
	public static final class attr {
		//自定义属性
		/** shadow enabled 阴影是否可见*/
		public static final int shadowEnabled = 0x7f010000;
		/** button color 按钮底色*/
		public static final int buttonColor = 0x7f010001;
		/** shadow color 阴影的颜色*/
		public static final int shadowColor = 0x7f010002;
		/** shadow height 阴影的高度*/
		public static final int shadowHeight = 0x7f010003;
		/** corner radius 圆角的半径*/
		public static final int cornerRadius = 0x7f010004;
	}

	public static final class color {
		public static final int pop_bg=0x7f040000;
		public static final int pop_text_bg=0x7f040001;
		public static final int pop_text=0x7f040002;
		public static final int fbutton_default_color=0x7f040003;
		public static final int fbutton_default_shadow_color=0x7f040004;
		public static final int fbutton_color_turquoise=0x7f040005;
		public static final int fbutton_color_emerald=0x7f040007;
		public static final int fbutton_color_green_sea=0x7f040006;
		public static final int fbutton_color_nephritis=0x7f040008;
		public static final int fbutton_color_peter_river=0x7f040009;
		public static final int fbutton_color_alizarin=0x7f040013;
		public static final int fbutton_color_belize_hole=0x7f04000a;
		public static final int fbutton_color_amethyst=0x7f04000b;
		public static final int fbutton_color_wisteria=0x7f04000c;
		public static final int fbutton_color_wet_asphalt=0x7f04000d;
		public static final int fbutton_color_midnight_blue=0x7f04000e;
		public static final int fbutton_color_sun_flower=0x7f04000f;
		public static final int fbutton_color_orange=0x7f040010;
		public static final int fbutton_color_carrot=0x7f040011;
		public static final int fbutton_color_pumpkin=0x7f040012;
		public static final int fbutton_color_clouds=0x7f040015;
		public static final int fbutton_color_pomegranate=0x7f040014;
		public static final int fbutton_color_silver=0x7f040016;
		public static final int fbutton_color_concrete=0x7f040017;
		public static final int fbutton_color_asbestos=0x7f040018;
		public static final int fbutton_color_transparent=0x7f040019;

	}

	public static final class dimen {
		public static final int fbutton_default_conner_radius=0x7f050000;
		public static final int fbutton_default_padding_left=0x7f050001;
		public static final int fbutton_default_padding_right=0x7f050002;
		public static final int fbutton_default_padding_top=0x7f050003;
		public static final int fbutton_default_padding_bottom=0x7f050004;
		public static final int fbutton_default_shadow_height=0x7f050005;

	}

	public static final class drawable {
		public static final int logo=0x7f020002;
		public static final int close=0x7f020000;
		public static final int ic_launcher=0x7f020001;
		public static final int point_focused=0x7f020003;
		public static final int point_unfocused=0x7f020004;

	}

	public static final class id {
		public static final int scroll_pager=0x7f080000;

		public static final int noticeIvPush=0x7f080007;

		public static final int wrap=0x7f080009;
		public static final int webview=0x7f08000a;
		
		//notification
		public static final int icon=0x7f080004;
		public static final int noticeTvContent=0x7f080006;
		public static final int noticeTvTitle=0x7f080005;
		public static final int noticeIvClose=0x7f080008;
		
		public static final int close=0x7f080001;
		public static final int noticeLlContent=0x7f080002;
		public static final int noticeIvIcon=0x7f080003;
		
	}

	public static final class layout {
		public static final int notification=0x7f030002;
		public static final int bannerview=0x7f030001;
		public static final int webview=0x7f030004;
		
		public static final int activity_logo=0x7f030000;
		public static final int popview=0x7f030003;
	}
	public final static class string {
		public static final int app_name=0x7f060000;
	}
	public static final class style {
		
		public static final int AppBaseTheme=0x7f070000;
		
	}
	//自定义属性
	public static final class styleable {
		public static final int[] FButton = new int[] {
			R.attr.shadowEnabled, R.attr.buttonColor, R.attr.shadowColor,
			R.attr.shadowHeight, R.attr.cornerRadius };
		public static final int FButton_shadowEnabled = 0;
		public static final int FButton_buttonColor = 1;
		public static final int FButton_shadowColor = 2;
		public static final int FButton_shadowHeight = 3;
		public static final int FButton_cornerRadius = 4;
	}
}
