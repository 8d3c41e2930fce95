package com.telralia.h5embedding;

public class Constants {
    public static final String scheme_telralia = "telralia";
    public static final String scheme_telralia_host_exit = "exit";
    public static final String scheme_telralia_host_showad = "showad";
    public static final String scheme_telralia_query_key_type = "type";
    public static final String scheme_telralia_query_key_callback = "callback_js_method";
    public static final String scheme_telralia_query_value_interstitial = "interstitial";
    public static final String scheme_telralia_query_value_reward = "reward";
}
