package androidx.appcompat;

/**
 * Holds integer ids for layout resources. Each name maps to one distinct value, and the values
 * rise by one in name order, e.g. 2131492864, 2131492865 and 2131492866 for the first three.
 */
public final class R$layout {
  /**
   * Fields with no initializer are blank finals, and the static block must assign each one exactly
   * once or the class will not compile. Unlike the initialized fields, they are not constant
   * expressions. Other classes therefore read them at run time, and they cannot be used as switch
   * case labels.
   */
  public static final int abc_action_bar_title_item;
  
  public static final int abc_action_bar_up_container = 2131492865;
  
  public static final int abc_action_menu_item_layout;
  
  public static final int abc_action_menu_layout;
  
  public static final int abc_action_mode_bar = 2131492868;
  
  public static final int abc_action_mode_close_item_material;
  
  public static final int abc_activity_chooser_view;
  
  public static final int abc_activity_chooser_view_list_item;
  
  public static final int abc_alert_dialog_button_bar_material = 2131492872;
  
  public static final int abc_alert_dialog_material = 2131492873;
  
  public static final int abc_alert_dialog_title_material = 2131492874;
  
  public static final int abc_cascading_menu_item_layout;
  
  public static final int abc_dialog_title_material;
  
  public static final int abc_expanded_menu_layout;
  
  public static final int abc_list_menu_item_checkbox;
  
  public static final int abc_list_menu_item_icon;
  
  public static final int abc_list_menu_item_layout;
  
  public static final int abc_list_menu_item_radio;
  
  public static final int abc_popup_menu_header_item_layout;
  
  public static final int abc_popup_menu_item_layout;
  
  public static final int abc_screen_content_include = 2131492884;
  
  public static final int abc_screen_simple;
  
  public static final int abc_screen_simple_overlay_action_mode;
  
  public static final int abc_screen_toolbar;
  
  public static final int abc_search_dropdown_item_icons_2line;
  
  public static final int abc_search_view;
  
  public static final int abc_select_dialog_material = 2131492890;
  
  public static final int abc_tooltip;
  
  /**
   * The ids jump here from 2131492891 to 2131493169, and no name in this class uses the values
   * between.
   */
  public static final int notification_action = 2131493169;
  
  public static final int notification_action_tombstone = 2131493170;
  
  public static final int notification_template_custom_big = 2131493177;
  
  public static final int notification_template_icon_group = 2131493178;
  
  public static final int notification_template_part_chronometer = 2131493182;
  
  public static final int notification_template_part_time = 2131493183;
  
  public static final int select_dialog_item_material = 2131493194;
  
  public static final int select_dialog_multichoice_material = 2131493195;
  
  public static final int select_dialog_singlechoice_material = 2131493196;
  
  public static final int support_simple_spinner_dropdown_item;
  
  static {
    abc_action_bar_title_item = 2131492864;
    abc_action_menu_item_layout = 2131492866;
    abc_action_menu_layout = 2131492867;
    abc_action_mode_close_item_material = 2131492869;
    abc_activity_chooser_view = 2131492870;
    abc_activity_chooser_view_list_item = 2131492871;
    abc_cascading_menu_item_layout = 2131492875;
    abc_dialog_title_material = 2131492876;
    abc_expanded_menu_layout = 2131492877;
    abc_list_menu_item_checkbox = 2131492878;
    abc_list_menu_item_icon = 2131492879;
    abc_list_menu_item_layout = 2131492880;
    abc_list_menu_item_radio = 2131492881;
    abc_popup_menu_header_item_layout = 2131492882;
    abc_popup_menu_item_layout = 2131492883;
    abc_screen_simple = 2131492885;
    abc_screen_simple_overlay_action_mode = 2131492886;
    abc_screen_toolbar = 2131492887;
    abc_search_dropdown_item_icons_2line = 2131492888;
    abc_search_view = 2131492889;
    abc_tooltip = 2131492891;
    support_simple_spinner_dropdown_item = 2131493198;
  }
  
  /**
   * Private so the class is never instantiated; it only carries constants.
   */
  private R$layout() {}
}
