package com.pribevo.speechrecgonition;

public final class R {
    public static final class dimen {
        public static final int asr_dot_radius=2131099725;
        public static final int asr_speechDialog_cornerRadius=2131099726;
        public static final int asr_speechDialog_height=2131099727;
        public static final int asr_speechDialog_width=2131099728;
        public static final int asr_speechPanel_height=2131099729;
    }
    public static final class color {
        public static final int asr_dot_color_checked=2131034139;
        public static final int asr_dot_color_normal=2131034140;
        public static final int asr_speech_layer_0=2131034141;
        public static final int asr_speech_layer_1=2131034142;
    }
    public static final class layout {
        public static final int layout_asr_dialog=2131361960;
        public static final int layout_asr_panel=2131361961;
        public static final int layout_asr_speechbutton=2131361962;
    }
    public static final class id {
        public static final int asr_speech=2131230795;
        public static final int asr_timer=2131230796;
        public static final int asr_tip=2131230797;
        public static final int asr_volume_and_time=2131230798;
        public static final int asr_volume_left=2131230799;
        public static final int asr_volume_right=2131230800;
        public static final int sr_speech_anim_layer=2131231469;
        public static final int sr_speech_bg=2131231470;
        public static final int sr_speech_btn=2131231471;
        public static final int sr_speech_dialog_bg=2131231472;
    }
    public static final class style {
        public static final int asr_dialog=2131624309;
    }
    public static final class drawable {
        public static final int asr_speech_btn=2131165272;
    }
}
