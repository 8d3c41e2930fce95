package com.xxx.h5embedding;

public final class R {
  private R() {}
  public static final class drawable {
    
    public static final int ic_launcher_background = 0x7f070058;
    
    public static final int ic_launcher_foreground = 0x7f070059;
    
    private drawable() {}
  }
  public static final class id {
    
    public static final int gogle = 0x7f080055;
    
    public static final int inter_btn = 0x7f08005e;
    
    public static final int pay_btn = 0x7f080074;
    
    public static final int reward_btn = 0x7f080078;
    
    private id() {}
  }
  public static final class layout {
    
    public static final int activity_game_main = 0x7f0b001c;
    
    private layout() {}
  }
  public static final class mipmap {
    
    public static final int ic_ll = 0x7f0d0000;
    
    private mipmap() {}
  }
  public static final class string {
    
    public static final int app_name = 0x7f0f001c;
    
    public static final int gaming = 0x7f0f001e;
    
    public static final int load_interstitial_ad = 0x7f0f001f;
    
    public static final int load_open_ad = 0x7f0f0020;
    
    public static final int load_video_ad = 0x7f0f0021;
    
    public static final int show_interstitial_ad = 0x7f0f0023;
    
    public static final int start_pay = 0x7f0f0024;
    
    public static final int test = 0x7f0f0026;
    
    public static final int view_inter_ad = 0x7f0f0027;
    
    public static final int view_open_ad = 0x7f0f0028;
    
    public static final int view_video_ad = 0x7f0f0029;
    
    private string() {}
  }
}
