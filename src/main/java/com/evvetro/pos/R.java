package com.evvetro.pos;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f040002;

    public static int purple_200 = 0x7f040012;

    public static int purple_500 = 0x7f040013;

    public static int purple_700 = 0x7f040014;

    public static int teal_200 = 0x7f040015;

    public static int teal_700 = 0x7f040016;

    public static int white = 0x7f040019;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f06001c;

    public static int ic_launcher_foreground = 0x7f06001d;

    public static int ic_pos_add = 0x7f06001e;

    public static int ic_pos_analytics = 0x7f06001f;

    public static int ic_pos_audit = 0x7f060020;

    public static int ic_pos_back = 0x7f060021;

    public static int ic_pos_barcode = 0x7f060022;

    public static int ic_pos_box = 0x7f060023;

    public static int ic_pos_calendar = 0x7f060024;

    public static int ic_pos_close = 0x7f060025;

    public static int ic_pos_cloud = 0x7f060026;

    public static int ic_pos_collapse = 0x7f060027;

    public static int ic_pos_csv = 0x7f060028;

    public static int ic_pos_customers = 0x7f060029;

    public static int ic_pos_dashboard = 0x7f06002a;

    public static int ic_pos_delete = 0x7f06002b;

    public static int ic_pos_edit = 0x7f06002c;

    public static int ic_pos_expand = 0x7f06002d;

    public static int ic_pos_expenses = 0x7f06002e;

    public static int ic_pos_filter = 0x7f06002f;

    public static int ic_pos_grid = 0x7f060030;

    public static int ic_pos_history = 0x7f060031;

    public static int ic_pos_hold = 0x7f060032;

    public static int ic_pos_home = 0x7f060033;

    public static int ic_pos_inventory = 0x7f060034;

    public static int ic_pos_logout = 0x7f060035;

    public static int ic_pos_menu = 0x7f060036;

    public static int ic_pos_payments = 0x7f060037;

    public static int ic_pos_print = 0x7f060038;

    public static int ic_pos_receipt = 0x7f060039;

    public static int ic_pos_refresh = 0x7f06003a;

    public static int ic_pos_reports = 0x7f06003b;

    public static int ic_pos_sales = 0x7f06003c;

    public static int ic_pos_save = 0x7f06003d;

    public static int ic_pos_scan = 0x7f06003e;

    public static int ic_pos_search = 0x7f06003f;

    public static int ic_pos_settings = 0x7f060040;

    public static int ic_pos_share = 0x7f060041;

    public static int ic_pos_sms = 0x7f060042;

    public static int ic_pos_subscription = 0x7f060043;

    public static int ic_pos_suppliers = 0x7f060044;

    public static int ic_pos_table = 0x7f060045;

    public static int ic_pos_trend = 0x7f060046;

    public static int ic_pos_users = 0x7f060047;

    public static int ic_pos_warning = 0x7f060048;

    public static int ic_pos_whatsapp = 0x7f060049;

    public static int pos_ic_launcher_background = 0x7f060057;

    public static int pos_ic_launcher_foreground = 0x7f060058;

    public static int pos_ic_launcher_monochrome = 0x7f060059;

    public static int pos_product_icon = 0x7f06005a;

    public static int pos_startup = 0x7f06005b;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0a0000;

    public static int ic_launcher_round = 0x7f0a0001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0b0003;

    public static int add_product_added = 0x7f0b0004;

    public static int inventory_details_stock_adjusted = 0x7f0b0005;

    public static int inventory_details_stock_received = 0x7f0b0006;

    public static int inventory_product_updated = 0x7f0b0007;

    private string() {}
  }

  public static final class style {
    public static int Theme_EvveTroPOS = 0x7f0c0009;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f0e0000;

    public static int data_extraction_rules = 0x7f0e0001;

    private xml() {}
  }
}
