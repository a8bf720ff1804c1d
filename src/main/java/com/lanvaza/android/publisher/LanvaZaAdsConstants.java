/*
 * Gathers the fixed strings and numbers that the publisher package shares: string markers and
 * names, connection labels, ad and player-control sizes, paddings and Base64 icon data. No logic
 * runs here. Every field is a static final compile-time constant with package access, so only
 * classes in com.lanvaza.android.publisher can read them. Because javac copies each such value
 * into the class that reads it, a changed value takes effect only after those readers are
 * recompiled. Several constants hold the same value, so editing one of a pair leaves the other
 * unchanged.
 */
package com.lanvaza.android.publisher;

/**
 * The class is public and has the implicit public no-argument constructor, so it can be
 * instantiated, but an instance carries no state; every member is static.
 */
public class LanvaZaAdsConstants {

    static final String SLEEP_TIME_PREF_NAME = "ts_sleep_time";
    /**
     * If these names are passed to Android's getSharedPreferences and used as a key in that store,
     * renaming either string points later reads at a different file or key, and values saved under
     * the old name are no longer found.
     */
    static final String SHARED_PREFERENCE_NAME = "TS_SETTING_PREF";
    static final String INTENT_MARKER = "intent";
    static final String WAIT_TIME = "wait_time";
    /**
     * The two message names are distinct strings, so a receiver filtering on one of them does not
     * see messages sent under the other.
     */
    static final String BROADCAST_MESSAGE_NAME = "LanvaZaAdsMessage";
    static final String AD_DISMISS_MESSAGE = "LanvaZaAdsDismissMessage";

    /**
     * The phone size is 320 by 480, a 2:3 width-to-height ratio, while the tablet size is 768 by
     * 1024, a 3:4 ratio. The tablet width is therefore 2.4 times the phone width (768 / 320), and
     * its height is about 2.13 times the phone height (1024 / 480). No unit is given in these
     * names.
     */
    static final int AD_PHONE_WIDTH = 320;
    static final int AD_PHONE_HEIGHT = 480;
    static final int AD_TABLET_WIDTH = 768;
    static final int AD_TABLET_HEIGHT = 1024;
    /**
     * 90000 ms is 90 seconds. The L suffix makes the value a long, so sums with
     * System.currentTimeMillis() stay in long arithmetic and never wrap as int.
     */
    static final long PENDING_REQUEST_REFRESH_TIME_MS = 90000L;

    static final String AD_UNTS_MARKER = "ad_units";
    static final String AD_TYPE_MARKER = "ts_ad_type";
    static final String HTML_VERTICAL_MARKER = "html_vertical";
    static final String HTML_HORIZONTAL_MARKER = "html_horizontal";
    static final String VAST_MARKER = "vast";
    static final String STATUS_MARKER = "status";
    static final String VALUE_MARKER = "value";
    static final String CALL_TO_ACTION_MARKER = "call_to_action";
    static final String FINAL_URL_MARKER = "final_url";
    static final String IMPRESSION_URL_MARKER = "imp_url";
    /**
     * The equals sign is part of the marker. A plain substring match finds only "src=" written
     * without spaces, and the text after the match starts right at the attribute value.
     */
    static final String HTML_SRC_MARKER = "src=";
    static final String TOOL_BAR_MARKER = "show_tool_bar";
    static final String CLOSE_BUTTON = "close_button";
    static final String CLICK_URL_MARKER = "click_url";
    /**
     * Same string as CLOSE_BUTTON_WIDTH, just as HEIGHT_MARKER matches CLOSE_BUTTON_HEIGHT. The
     * pairs are separate constants, so changing one does not change its twin.
     */
    static final String WIDTH_MARKER = "width";
    static final String HEIGHT_MARKER = "height";
    static final String CTA_TEXT_COLOR_MARKER = "cta_text_color";
    static final String MUTE_MARKER = "mute";

    /**
     * The prefix already ends with a question mark, so a query string appended to it needs no
     * separator of its own.
     */
    static final String REQUEST_URL_PREFIX = "https://ads03.adserver.example/ads/request?";
    static final String ADV_APP_MARKER = "adv_app";
    /**
     * Every Java platform must support UTF-8, so a lookup by this charset name, as in
     * URLEncoder.encode(value, URL_ENCODING), does not fail at runtime, though the checked
     * UnsupportedEncodingException must still be caught or declared.
     */
    static final String URL_ENCODING = "UTF-8";
    /**
     * String.equals is case-sensitive, so "OK" or "Ok" would not match this lowercase value unless
     * the comparison uses equalsIgnoreCase.
     */
    static final String SERVER_RESPONSE_OK = "ok";

    /*
Connection marker
 */
    static final String WIFI_ENABLED = "WIFI";
    /**
     * The four connection labels are distinct uppercase strings. Compare them with equals: ==
     * works only between interned literals, not against strings built at runtime.
     */
    static final String CELLULAR_ENABLED = "CELLULAR";
    static final String INTERNET_DISABLED = "NONE";
    static final String INTERNET_INFO_NOT_AVAILABLE = "NOT_AVAILABLE";

    /**
     * At five characters, the tag stays under the 23-character limit that older Android versions
     * enforce for Log.isLoggable.
     */
    static final String TS_DEBUG_TAG = "tsads";

    /**
     * The value holds no path separator, so it forms a single path segment meant to be joined to a
     * parent directory, for example with new File(parent, name).
     */
    static final String AD_CACHE_FOLDER_NAME = "ts_cache";
    static final String AD_INSTANCE_PARCEL_MARK = "adInstanceParcel";

    //Player control markers and sizes
    static final int CLOSE_BUTTON_MARKER = 1;
    /**
     * Together with CLOSE_BUTTON_MARKER, the marker values are 1, 3, 4 and 5, all distinct, so
     * each can identify one control. A new marker must avoid all four values.
     */
    static final int MUTE_OFF_MARKER = 3;
    static final int MUTE_ON_MARKER = 4;
    static final int REPLAY_BUTTON_MARKER = 5;
    /**
     * Sizes in dp become pixels by multiplying by the screen density, so at density 2.0 this 40 by
     * 40 button is 80 by 80 px.
     */
    static final int DEFAULT_CLOSE_BUTTON_WIDTH = 40; //dp
    static final int DEFAULT_CLOSE_BUTTON_HEIGHT = 40; //dp
    static final int PROGRESS_BAR_HEIGHT_DP = 10;

    static final int TOOL_BAR_SIZE_RATIO = 8;
    /**
     * Holds "width", the same value as WIDTH_MARKER. Lookups by either constant hit the same key.
     */
    static final String CLOSE_BUTTON_WIDTH = "width";
    static final String CLOSE_BUTTON_HEIGHT = "height";
    /**
     * Each landscape padding exceeds its portrait partner by the same amount: 240 - 160, 180 - 100
     * and 140 - 60 all equal 80.
     */
    static final int PROGRESS_BAR_LANDSCAPE_PADDING = 240;
    static final int PROGRESS_BAR_PORTRAIT_PADDING = 160;
    //PNG icons encoded in Base64
    static final String CLOSE_BUTTON_BASE_64 = "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABeZJREFUeNrsnY9x4jgUxuWtwB3EW0FIBedUsJRAB0sH4SrwUQHbAXcVmK0AUgGkAuiA1UfsjNFJRlhP/4y+mTcwGUeW/UNP8nuSzFhSUlJSUlJSUlJSUlJSUlJSUlIcymKp6Pl8zvnHpDF8f+JWKA4/cPvgduK2g2VZdkpAzAGU3H50QJho19h/3DaxAAoBxIzb+mxfOMcstRA5BLge3JyfjTvS0mazkf69LMt7To+WsuT2i7eaw0MDadxS1cBQ+5rd7nLz39/f2eFwUIKQgSmKgj0/P1++TyY3vd4/3P5+SHfGYSy4HZX+ZL0+z2azM7+hZxxOYSgLZaLsHqFOi0cCMeG2ld6J4/G8WCxIIfTBwblwToVQx8kjtAoliDzPrYMQDee8AWYxRhC5auTkC4QKTM+ILB+1i9put2feyXoHIRrqhLqN0oU1MP7nC6qqCg6EaKijosOfjAYG/PR0Og0eRmuoq6RviQ+KCkaILkrHhUUNpenA92OAcQPKPoqOXuzAcSEunis8QdmGDqMaU8vQhFKFCqMUa1qW5WhgtIZrkqgMvt+Yz+ejg9Eari3o/kR0VXVdjxZGa7jGIF1XM8QdXSeuE5yU9CeTEIDUj+KqNFxXHVRHvt/vjTrL1Wp1cQUIW9hsZSgb58C5cE6TwQeuOZgOXozgDr0whChkQjKJGgbKlGloSEcy6lr7glGI0VvCX5kVKCoYpq1bEh0uvI+sTG7cLVFA6YPRirDsygeQPcWvC9aTrSOBogMDdTC5BqGV77125qb5DXSsOhoCRQcGhDoQ509Kb+7KNF6F9GlfPzIUii4MnNs0jYx74M1tdSO6pu7qRuBuMBRdGJQBUOFHtXUFI7eVjqWC4gOGwm3lLoBMKcbvtqD4gqF4npq6AHI1V8bGE/VQKD5htBEA53O6uk/npkNFSii+YSiG8GsXQGpXYfZ7oIQAQxKWvzvY+G0Ak68Q8+lkd5I4Zr2/vr6SnAdloCyUaVNCXScugHyNHLA8wLYooLiCIbknuQsgzmUCxSUMCkUBZCiU2GBEBaSFslwutY/HsTHBiA4IH9qyt7c37eNxLP4nAbEEY7Va3f1/+J+YoHwbM4xYodz7YLh3Of9K9wncVj7F8MFw7wJITZFHp4SBJ3DK0L2JCfn12gWQiiIPTZ3PoM6nMJr5AZULIHPKbCFlPsM3FEnWcO4CSGlzpqJp1NYnFMlMxtJVx36140IoMHxDEXeIcDnSqqlzItT5DB9QhPPVLoHMKdO4ikUwxvmMe6CYLi6SpG/nLoEUlG5LsVCfJLmkC8V0CC/Z0KZw/YC4pcqt28706UJhdLl094tBm53frvYssQGEKu2qA2Vo2ZI9UmY+gOTdzQFwsUNn/6n2r6LOgfdBGep2cc1CmUdv6w3FKUFDWwkuSuxHEBOyMcUIZYrrA3HuoT8mSetYmNzTzLSV8A8E0PI2Q/fy8nLZhm+I2r0SUY7txBK2++MQLt91twwUhe0DOcyvctjn/o3fvW4RKLYSygfF0E3iahfMt8S+xMb00hBN8tzhr++QQJmKnXEIu8TZMklH7mYe751Q1o+yeYBk04A1C00y12W6KilEk6z2CsdV3QrNu0qbujJFALRkIUu2FewYoChgLFgMgrcaExQFjBWLSTIoJvEuX6bYyzcuGH1Q8DAVw5AYdVTE2OKE0QcFq1VD3voPdVMs044bRgdKFfI240xvu/GKjUlN/uQoay0hdPiog6JVHEN8Ew9l6ner2k3BB5geEO1+7wUbu/pe5oKbY/sdIu27Q3pAPNZLXTqtZXVr4gEmn1GlcFGWxoSKlc9WkQUABqEHvAysN1raJq1gHx8fVwmsNsHUfRkYElBPT0+Xz24yqkf/cltmWbZhSVcthm5husZUL98tIrgWohqR8Y+/mlZDHUk9Na3hN28Nv0K79iyClgM/BHtmnwvx7/01H9jnGz6xgHwTukuK5l24AqRJp+UUHUiHxi4tgd/8HUtKSkpKSkpKSkpKSkpKSkpKGov+CDAAdae/IuPsQZgAAAAASUVORK5CYII=";
    /**
     * Each icon is a single string literal. A Java string constant is limited to 65535 bytes in
     * its modified UTF-8 class-file encoding, so a replacement image larger than that will not
     * compile as one literal.
     */
    static final String MUTE_OFF_BASE_64 = "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABQNJREFUeNrsnYtx4jAQhu3MFeAOzh3gDiAVhA7O6cDpwB0wV4GvA0owHQQqgKsAOtBpOTtjFEl+6bEy+8/sZMIQIvxpd/VYy1FEIpFIJBKJRCKRSCQSiUQihaE4hEYyxhL+I+O24bbi1v6eaP7s0rETt2McxwdCPh1Cxm3H7ZOZVc2t4JbSVe6HkHIruZ2ZGwHsvPFAClkdEBCKfnHLh7z/cDhEt9stOp1Oyves1+soSZIoy7IhH3nj9ofbbx7WLs/uEXtdFz6fz6yqKpbnOUvTlMGfjTUOhRVFwfb7Pbter31eU2LyGGdJuvniUsFF2+129ws5BUCfbbfbO2SNgFrxLDA2qhwB3gCeYAOCzHhIY2VZ6rymXnTyV3mFaxAjwcCL2yWGqFoWmuBC+AIhA6MJZbslwfg2l6jrenKStm2bzebutRJVQSf8ZnL3LQ5g8gqdt8CoTDF3SRYBA0IUjHCww+gadJ7goTRh6izCsDWMtW0w4JCNwILNGSHD6IFShQCkWhqMHig5ZhiF2NqlwOiBkmGEkYpJ3Odkb47BcBzWvlTtl8xV8CV5ceIHjQ4RBqyhifMl2ZD48/Pb1KrEBCMXl0Kg0aHBUM3SZWEXXkMZuppR1UOogpnuUmCAVCsKkjlKjQFIiT1U9XmrDoYsZHVNssSyQeMdMMTFFKqgLXBBdW3TwYA80fd9IBqg8RJxmItpjQpivNh7xWWbuTBaa6F795Lu8ggm7wAYsr2NbocxBUPhJZUPGFuMuUMxcXsAYhKGJpckroFU2GbkipXZh5BlA4aiI+SugVy7XwTzsLVdNbAFox1ACNq7LlT4EiwzYBhJ+YLRmmRDK3EFZIchXMGETbKE4QWGImxtXQGpu8skmEZSvmC0HWTu+taPiUy+xtlQ1mlCQ8s+4X1vb28Rv9ja972/v9/LSVXvOx6P0evr670k1ZQul8vdOJj2pbWrvXKj+QN66YASz8Fy7RmaPHIde31fpnRmsafNFXgG9HwT8uEZXQkF4MnYxP4yJ1y1bopFvmEoOmhmG0iEEQgGGKC5nz8FyE9T/9wljI+Pj26ydQnEuoekJvOHKxg82RrLUyNDlvUcElTOcAnDhF4IBgEhGDaX3SND5f8mJ33webKJpoviC0k1SmHbQ/6SZ+iXdsRmOQ1ZLoaSIYWpuf97CpCDayAh5QzJAql1D7n1NOCpE/hqtXq4VnEc2589my5uUK32zkngMrlI6kKxg5saLRsbVLC5AxesNRitmIThAoiJDaqpQKxv4Q7Zz1DcKesNiM8tXKtFDkM3l6Aj9O2pu6ys9Fbk0ECxUgY0dqdPca+GcyBey4BkM3YTYWvOtmtfXZZtIBgK5YyWkprYA++rXLQJxHspaQPFSLG1yYKEIbW9pg1FsXUDZPbtCDaqQ1TDYVtAMN2OMOuGHZulOrJCOhvHeqC6YaeBMumWNhd1U90RGMCxcfoQqlvaZF4yZAIGPdVlEZut2mOUN302UEbdFq2qVrdZUehgI4qhOg5wzMEBMiAhwUB/cEADZPDRGuJpCSHBiEI5WkM2DNbN4GH9C2Iw/AwJBrQ3iMNnVEsqdDyTfyB0gBlSKEs/4m8fhSQ6BDMQKHRMLMKcQgcp44BCR40jBEOH8SOEQo+rQBrC6IEuCMHQI48E0UPB/oseCqbxmKd+bB72SeXTPViSHr1KIpFIJBKJRCKRSCQSiUQikSbpnwADALNUyg6akJHkAAAAAElFTkSuQmCC";
    static final String MUTE_ON_BASE_64 = "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABdFJREFUeNrsXe1x6joQNZn7P5RAOiAVhFQQSvCtIEkFj1cBSQV5HYRUAK4gpALoAFKBnw7jZMSiD9uy5TXsmdkhBLDlPdoPySs5SQQCgUAgEAgEAoFAIBAIBIJ+YNCHRuZ5PlYvkJGSOyXD4r0LayV7JZmSLd4PBoO1EFKPACh8Wih/WhDQBEDQoiBpoQjai026iZgoecvjAeeaiIWcEpGql38Kl+TEdrs9yHq9Tr6/v43fub6+TsbjcTIajQ5SAnBp/yqL+e/SLSJVsnF14c/Pz3w2m+WTySQfDoc5flZF8Bv8FsfAsTzYFJ3j4ogYK1m6SHh6espV765MgE9wTBzbQ86ySCQugoyZ1aG/veXK1TROgk1wLpzTgdk5EzFC5zdd9fv7eyvWUMVq0AabwaLt5+iidibXBP/eFRFU0BaLK9udjQsrAvepL1BBlgsRVNA2C9KzI2O327GyCpe1oK1nQ4qJDLiDOqlrV4K2WlxY2nsyEDT7RIZOiiXgp30hY2xKZ/tGBBVLejzmTsaIZlPnQMaPGCxlxzolpuOMvsWMmjHlsxcjcGQo50SGTooh+5qxjxt9SG1DUmLW8YROFHIe9LU4eFyyTHHhY8+djB8xxJOUAyGbLl0VZmyrnBPfXy6XBwmdWTa4rg0r60Ba2NXYoOy59dS1icTDkAqnbKwj1hQ6lIgeTrO6OgrEcUKn7llYSVGQEH0ACAXY7vaVdVk0bU3TtOlR/KQLQo5aEeNOn0mZNkJgRbhVa1I2/t/kmAntorNFsckYxs6soFgXGZQQ3aWZ0nDq8kJTdYPVDjsL5uhxbZJBe3QZQih51IKp7w+1EkMb087cVZvB3FOEYCVkPp97gzc9dkjHMgT3t5iE7Np2V6ZMqgohpjknGk+oEjebTZNua9fJvFUb0yRwLyWK2rxZFgjwxTqaBockJ4bplMrzW4M68UO9/Jrj/f19slqtnL9BOed0Ok1Ur/UeH2WgSpGlvntyMYPTy1G9/qic9Pb29lCG+gO0S5Hy+/75+Tl5eXmp1VnVyD1RVq3/62/r5al0mt0XCC3T1a3Alp3pQGyh32lqoIhrjT4tr8/slvG5lqnqaIRQJZnarMeqsiN+m+D4ITPAVyHkoAqdC2xuc7/fJ4vF4sh9UneYZdnv3/isjru06GQYg5DfaQHdF3OGrnAASxV00Ougn1cBOdY4qoXY1mdwA1U4gi+1oqYICdXJVXIB8GWB9PMQlxWKiyDElFpzxUUSEuKShJAWQGOGENIxvr6+2MSMRgnh7ItdWZXPhYWMr0J1UoeQVR98sUvhvqwqhBByrlVUCym5Brxz3N3dVRoIhgx4Q3VSh5DMNQ3BDWgfZnR1ZdOgrhMG66gb9HEuQkgWg5BtlRSy6/kuTOX73JUeY3yDyIrpdOWL/1NnJoIGTNdFgBDcM/EF1h88PDw0GpseHx+P3r++vh69163n0KWzrPa5DNcYZ7Kv7Vu4SkmV76GY7mPQwgPTd+ht4pBCh05u4RaEtF7k4KvB8hFiujFGa4BpPVVIKWxTRQ51s6zMZfZNAMH35uamdsYzn8+PEg64VepaqTv7+Pio3V6DDrKYFhKtUM6xCtZpIfQuILVieiez4YqTuIVyJrfVdimprz6LEqLXZZnKSakCQ+p7Oy8lLQiJXmztqmA0BWwoyhTfaLlOqHWwKLYuSIm+HIFWkVStFjH05qBFRmyWIxSEdLJgx5SBlSWE9ubQNrNasGOyklhL2kCKXnJTVrE6Ifh9yLiD3ZI2k5XEXPQJZSIeQMoqFt9DwIeEuliWiz4LUmRZNJdl0QUhsnEAt41oZGsNhpDNZ/gRcrI9U+y1621K77ZnssUT2cCMWSosW/wxJUU2wWRIimwTy5AU2UiZR6CXrcYZpsSyGT9DYuRxFUxdmDzQhWnAl0ceaZCHghWHTeShYEZi5LF5TIm52AdL9vXRq4CvZ/fy0asCgUAgEAgEAoFAIBAIBAJBX/C/AAMAb12pobFcUzYAAAAASUVORK5CYII=";
    static final String REPLAY_BUTTON_BASE_64 = "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABXpJREFUeNrsXYF14jAMTbpAGYERchMcnaAZgW7ABpcNuE5Ab4J0g5QJ4CYAJgidIGdxThuM7YREsh3Qf0+P93iFknzrS5ZlJ4oYDAaDwWAwGAwGg8FgMBiMcSAeyw+tqmoqXhJpP+Xbs5aPbYUd5etfeI3jeMu09ychFbYStqvwUArLhc2FTfgut5OQSBLKyg1O5LBkXRIB8vOrgwxFx+Mx2m630X6/jw6Hg/ZvHh8foyRJoslkcnrtgL2wP8J+C1k73rNHzIQVtiG82Wyq5XJZpWlaiRtcwceutdlsVmVZVhVF0UXSFvdIxFTKhRa73a5aLBbVdDrtRYDNgNT5fN5Gzk567V2QsTDFCLhJMJqxSTAZEL5arWzELG82+MOFmbzCNRFXErOBZOMWs6eNTpogNvgiQkeMQcrKkLIxDDIuJApGZN8gTW0Qv8pSq6rZ2MmYXww1caEheYXJRLp8yvA0WN0MGSBRcKGhk9HMyPI8Hz8pOpmC0RaqRLWZIeBnTEZ4pMxDJ2OiZlPUZMB3N28WzOodk5KETMhKjRnUnqFLU+HGOSRlF+TkUZbLz7Ip6gAO328ClEeoPFKTfeUhSlXp4oaoRUNjlZBwQMAEUjNPSYOVKkgVXc2s2yrFVJIJAy5I6ZIl9LOR6TKjgiBuA2U80cxRshAIKVxLVTOGwKzfUOb41hKiyoBGukqvXqJ6B0gEtUR1XGhyFk/g9wTjJWo5naqEDt97LQm6eEKVdQXhJXLVj/SCLbWkXqCSLo2XzH0QklHGDvCKtthwLeDGUXmJ6pA+CNk1NZo4pUQBrHM4nMEnLsk4myJj1o+uIQPiSlcvok7HQQ69BXdVrrAyGNvMu0lCLY8tDQpn8Y2ig0U1ZXBsXBJSYMuVJlu5WNxqZnFdyKOMGx1la+KKEPQyiW20g1eocqPJbC4kynUni0ZuUxdkzLADpa0mZSLcRogriepwHZkLQhbYk0GTd9jWUwwVV+/dLMpvKpwHdIIcvjPZkNkAabVXhNDNolQUNk4DOtwMqjQXLmyMa+9q9fmae/swlBzYEjAUz8/P2vdfX19H2f70+fnZ+7N9CUFN5YQsXbwHe0De399HSYg6SK/pou9LyFdJADbODIEIzKdNNSqGfm9IhDiVrCHuWROiw3q9ju4RDxHjtgiBvXwM/4R8CXzHDZV3RbRJhikJQdulCtmUNmtIkpshJI7jD2eSNWQ02LIpSIV12dcYMMS7+xKyxiIE8PGhH0Bpmo6SEMW76fN37OIiVItNhcUxlk6GFBcHB3UMvX97ezPKoSCLZAQXRQEDK8rzHDVeaSa6biZU2AtUpvI7doObrmSP6YleFqgkIahLuLYFKqyGacM2AtQGP59LuOhNDm0rgEP+h40MTEJ8NjmQtAHZbhpcbJ/l4rZmbKyOS69tQJIU9EY58IK2PivQfNDqNhnrcMAMaozCaJSLh8pW9P+MqxNeXl6MGVOfLKjLxBAmlmD1uVn1OVm6NRZdleDp6Qml1A+/VZB79tPEDP2Haw8ha7bu4imDzvlDzt6CaLaWpJBtR4AbVjcwYGJoghCFuh1BEkK6YQcutm3Lmu/u96A27KhzEqotbR0OGrPKE3yWonEuuC1tOi+h7DKvj+eDG2yTM/BU+BvqPq0gN31KUrxsi65HKcQuMJcdi8Fui5aEeDk4wJcFf3CAJMX50Ro+bBRHa5iky8XhM65tNIfPNKTL6fFMnskI+3imRuGRDzBjUviIvzZS+BDMQEkp1exrDCnxzR0Ta5MvPkg5DFL4qPEAU2I+jD9AYvhxFQGSwg90CZQYfuRRA/xQsG/sI34omDEbu9vH5oVOzt09WJIfvcpgMBgMBoPBYDAYDAaDwWAweuGfAAMA0KYUVvZCDi0AAAAASUVORK5CYII=";
    static final int SOFT_BUTTONS_BAR_HEIGHT = 55;
    /**
     * The value 40 equals the default close button width and height, but the constants are
     * independent, and editing one leaves the others unchanged.
     */
    static final int TOOL_BAR_SIDE_MARGIN = 40;
    static final int TIME_LABEL_LANDSCAPE_PADDING = 180;
    static final int TIME_LABEL_PORTRAIT_PADDING = 100;
    static final int TOOL_BAR_CTA_BUTTON_LANDSCAPE_PADDING = 140;
    static final int TOOL_BAR_CTA_BUTTON_PORTRAIT_PADDING = 60;
    /**
     * The centered call-to-action button is 200 by 50 dp, a 4:1 width-to-height ratio, or 400 by
     * 100 px at density 2.0.
     */
    static final int CTA_CENTER_BUTTON_HEIGHT_DP = 50;
    static final int CTA_CENTER_BUTTON_WIDTH_DP = 200;
    /**
     * Text size, stroke and corner radius are plain ints with no unit in their names, unlike the
     * _DP fields, so their unit depends on the code that applies them.
     */
    static final int CTA_BUTTON_TEXT_SIZE = 16;
    static final int CTA_BUTTON_STROKE = 3;
    static final int CTA_BUTTON_CORNER_RADIUS = 8;
}
