/*
 * Mirrors resource ids from the app's R under nested classes grouped by kind. Library code such as
 * ActionBarView imports Id and Layout from here rather than from R. Each constant holds the same
 * int as its R field, so renaming or removing an R entry breaks compilation here.
 */
package com.tornevik.resources;

import cn.garralin.easyfiles.R;

/**
 * The tornevik library's resource ids by name.
 */
public final class AppResources {

    /**
     * View ids. ActionBarView looks up hw_action_bar_back, hw_action_bar_title and
     * hw_action_bar_right_container inside the inflated hw_action_bar layout, so these ids must
     * exist in that layout.
     */
    public static final class Id {
        public static final int hw_text = R.id.hw_text;
        public static final int hw_subtext = R.id.hw_subtext;
        public static final int hw_radio = R.id.hw_radio;
        public static final int hw_left_widget_frame = R.id.hw_left_widget_frame;
        public static final int hw_right_widget_frame = R.id.hw_right_widget_frame;
        public static final int switchWidget = R.id.switchWidget;
        public static final int hw_icon = R.id.hw_icon;
        public static final int hw_check = R.id.hw_check;
        public static final int hw_action_sheet_title = R.id.hw_action_sheet_title;
        public static final int hw_action_sheet_items = R.id.hw_action_sheet_items;
        public static final int hw_action_sheet_button = R.id.hw_action_sheet_button;
        public static final int hw_action_bar_back = R.id.hw_action_bar_back;
        public static final int hw_action_bar_title = R.id.hw_action_bar_title;
        public static final int hw_action_bar_right_container = R.id.hw_action_bar_right_container;
        public static final int hw_searchview_edit = R.id.hw_searchview_edit;
        public static final int hw_searchview_mask = R.id.hw_searchview_mask;
    }

    /**
     * Layout ids; ActionBarView inflates hw_action_bar into itself.
     */
    public static final class Layout {
        public static final int hw_common_preference = R.layout.hw_common_preference;
        public static final int hw_common_preference_widget_switch = R.layout.hw_common_preference_widget_switch;
        public static final int hw_simple_dropdown_hint = R.layout.hw_simple_dropdown_hint;
        public static final int hw_dropdown_text_item = R.layout.hw_dropdown_text_item;
        public static final int hw_dropdown_single_choice_item = R.layout.hw_dropdown_single_choice_item;
        public static final int hw_dropdown_multi_choice_item = R.layout.hw_dropdown_multi_choice_item;
        public static final int hw_action_sheet = R.layout.hw_action_sheet;
        public static final int hw_action_bar = R.layout.hw_action_bar;
        public static final int hw_drawable_text2_item = R.layout.hw_drawable_text2_item;
        public static final int hw_searchview = R.layout.hw_searchview;
    }

    /**
     * Drawable ids, each equal to the R.drawable field of the same name.
     */
    public static final class Drawable2 {
        public static final int hw_ic_clear = R.drawable.hw_ic_clear;
        public static final int hw_textfield_searchview = R.drawable.hw_textfield_searchview;
        public static final int hw_footerbar_popup_window_background_color =
                R.drawable.hw_footerbar_popup_window_background_color;
        public static final int more_menu = R.drawable.more_menu;
    }

    public static final class Style {
        public static final int TorneVik_Widget_PopupWindows = R.style.TorneVik_Widget_PopupWindows;
    }

    public static final class Color {
        public static final int hw_actionsheet_text_color = R.color.hw_actionsheet_text_color;
    }

    public static final class String2 {
        public static final int hw_footerbar_more = R.string.hw_footerbar_more;
    }
}
