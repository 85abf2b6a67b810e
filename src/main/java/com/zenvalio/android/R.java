package com.zenvalio.android;

/**
 * Holds the resource identifiers only; it carries no runtime logic.
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int brand_mark = 2130968577;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131230720;
    }

    public static final class xml {
        private xml() {
        }

        public static int data_extraction_rules = 2131492864;
        public static int file_paths = 2131492865;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_ZenvaLio = 2131361801;
    }
}
