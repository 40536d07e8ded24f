package d.font.cascadia;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static int d_font_cascadia__text_size__large = 0x7F060063;
        public static int d_font_cascadia__text_size__medium = 0x7F060064;
        public static int d_font_cascadia__text_size__normal = 0x7F060065;
        public static int d_font_cascadia__text_size__small = 0x7F060066;
        public static int d_font_cascadia__text_size__x_large = 0x7F060067;
        public static int d_font_cascadia__text_size__xx_large = 0x7F060068;
        public static int d_font_cascadia__text_size__xxx_large = 0x7F060069;
    }

    public static final class font {
        private font() {}

        public static int d_font_cascadia__cascadia_code = 0x7F080001;
        public static int d_font_cascadia__cascadia_code_pl = 0x7F080002;
        public static int d_font_cascadia__cascadia_mono = 0x7F080003;
        public static int d_font_cascadia__cascadia_mono_pl = 0x7F080004;
        public static int d_font_cascadia__raw__cascadia_code = 0x7F080005;
        public static int d_font_cascadia__raw__cascadia_code_italic = 0x7F080006;
        public static int d_font_cascadia__raw__cascadia_code_pl = 0x7F080007;
        public static int d_font_cascadia__raw__cascadia_code_pl_italic = 0x7F080008;
        public static int d_font_cascadia__raw__cascadia_mono = 0x7F080009;
        public static int d_font_cascadia__raw__cascadia_mono_italic = 0x7F08000A;
        public static int d_font_cascadia__raw__cascadia_mono_pl = 0x7F08000B;
        public static int d_font_cascadia__raw__cascadia_mono_pl_italic = 0x7F08000C;
    }
}
