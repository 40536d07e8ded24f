package app;

/** Application resources **/
public final class R
{
	private R() {}

	public static final class color
	{
		private color() {}

	    public static int app_on_primary = 0x7f05001d;
	    public static int app_on_secondary = 0x7f05001e;
	    public static int app_primary = 0x7f05001f;
	    public static int app_primary_variant = 0x7f050020;
	    public static int app_secondary = 0x7f050021;
	    public static int app_secondary_variant = 0x7f050022;
	    public static int fragment__control__port_number = 0x7f050065;
	    public static int list_item__domain__blocked_requests = 0x7f050068;
	    public static int menu_icon__color = 0x7f0502c0;
	    public static int menu_icon__color__day = 0x7f0502c1;
	    public static int navigation_view__item__text = 0x7f0502f9;
	    public static int navigation_view__text__focused = 0x7f0502fa;
	    public static int window_background = 0x7f050313;
	}

	public static final class dimen
	{
		private dimen() {}

	    public static int activity__horizontal_margin = 0x7f060051;
	    public static int activity__vertical_margin = 0x7f060052;
	    public static int big_icon__size = 0x7f060054;
	    public static int big_switch__height = 0x7f060055;
	    public static int big_switch__screw__padding = 0x7f060056;
	    public static int big_switch__width = 0x7f060057;
	    public static int fab__margin = 0x7f0600a4;
	    public static int fragment__control__big_switch__content_padding = 0x7f0600a8;
	    public static int fragment__margin = 0x7f0600a9;
	    public static int icon__padding = 0x7f0600b1;
	    public static int medium_icon__size = 0x7f06025e;
	    public static int menu_icon__size = 0x7f06025f;
	    public static int nav_header__height = 0x7f060326;
	    public static int nav_header__vertical_spacing = 0x7f060327;
	    public static int text__margin = 0x7f060345;
	    public static int text__small = 0x7f060346;
	}

	public static final class drawable
	{
		private drawable() {}

	    public static int action_icon__down__dark = 0x7f070078;
	    public static int action_icon__down__light = 0x7f070079;
	    public static int action_icon__help__dark = 0x7f07007a;
	    public static int action_icon__home__dark = 0x7f07007b;
	    public static int action_icon__menu__dark = 0x7f07007c;
	    public static int action_icon__pause = 0x7f07007d;
	    public static int action_icon__pause__light = 0x7f07007e;
	    public static int action_icon__play = 0x7f07007f;
	    public static int action_icon__play__light = 0x7f070080;
	    public static int action_icon__search = 0x7f070081;
	    public static int action_icon__search__light = 0x7f070082;
	    public static int action_icon__sort = 0x7f070083;
	    public static int action_icon__sort__light = 0x7f070084;
	    public static int action_icon__statistics__dark = 0x7f070085;
	    public static int action_icon__sun__dark = 0x7f070086;
	    public static int action_icon__up__dark = 0x7f070087;
	    public static int action_icon__up__light = 0x7f070088;
	    public static int big__icon__guide = 0x7f07008b;
	    public static int big__icon__monitor = 0x7f07008c;
	    public static int big_switch__off = 0x7f07008d;
	    public static int big_switch__on = 0x7f07008e;
	    public static int guide__proxy_bad_overview = 0x7f07009e;
	    public static int guide__proxy_server_explained = 0x7f07009f;
	    public static int guide__wifi_notes = 0x7f0700a0;
	    public static int guide__wifi_setup__00 = 0x7f0700a1;
	    public static int guide__wifi_setup__01 = 0x7f0700a2;
	    public static int guide__wifi_setup__02 = 0x7f0700a3;
	    public static int guide__wifi_setup__03 = 0x7f0700a4;
	    public static int guide__wifi_setup__04 = 0x7f0700a5;
	    public static int guide__wifi_setup__05 = 0x7f0700a6;
	    public static int guide__wifi_setup__06 = 0x7f0700a7;
	    public static int guide__wifi_setup__07 = 0x7f0700a8;
	    public static int guide__wifi_setup__08 = 0x7f0700a9;
	    public static int guide__wifi_setup__09 = 0x7f0700aa;
	    public static int guide__wifi_setup__10 = 0x7f0700ab;
	    public static int ic_launcher_background = 0x7f0700b6;
	    public static int ic_launcher_foreground = 0x7f0700b7;
	    public static int ic_menu_gallery = 0x7f0700bb;
	    public static int icon__check_mark = 0x7f0700c1;
	    public static int icon__error = 0x7f0700c2;
	    public static int icon__info = 0x7f0700c3;
	    public static int icon__notif__main = 0x7f0700c4;
	    public static int icon__warning = 0x7f0700c5;
	    public static int launcher_icon__background = 0x7f0700c7;
	    public static int launcher_icon__foreground = 0x7f0700c8;
	    public static int medium_icon__help = 0x7f0700de;
	    public static int medium_icon__statistics = 0x7f0700df;
	    public static int popup_icon__down = 0x7f070113;
	    public static int popup_icon__up = 0x7f070114;
	    public static int side_nav_bar = 0x7f070115;
	    public static int small_icon__blocked = 0x7f070116;
	}

	public static final class font
	{
		private font() {}

	    public static int archivo = 0x7f080000;
	    public static int hubot_sans = 0x7f08000d;
	    public static int lexend_exa = 0x7f08000e;
	    public static int raw__archivo__italic = 0x7f08000f;
	    public static int raw__archivo__regular = 0x7f080010;
	    public static int raw__hubot_sans__italic = 0x7f080011;
	    public static int raw__hubot_sans__regular = 0x7f080012;
	    public static int raw__lexend_exa__regular = 0x7f080013;
	}

	public static final class id
	{
		private id() {}

	    public static int big_switch = 0x7f090060;
	    public static int box__controls = 0x7f090068;
	    public static int box__server_status = 0x7f090069;
	    public static int button = 0x7f09006a;
	    public static int button__grant_battery_optimization = 0x7f09006c;
	    public static int button__grant_notifications_permission = 0x7f09006d;
	    public static int button__pause = 0x7f09006e;
	    public static int button__play = 0x7f09006f;
	    public static int button__theme = 0x7f090070;
	    public static int dgtv__active_connections = 0x7f0900a3;
	    public static int dgtv__port = 0x7f0900a5;
	    public static int drawer_layout = 0x7f0900b6;
	    public static int fab = 0x7f0900cc;
	    public static int home = 0x7f0900e9;
	    public static int image = 0x7f0900f3;
	    public static int image__big_switch = 0x7f0900f4;
	    public static int image__pause = 0x7f0900f5;
	    public static int image__play = 0x7f0900f6;
	    public static int lets_start = 0x7f090107;
	    public static int main = 0x7f090110;
	    public static int menu = 0x7f09012a;
	    public static int menu_group__fifth = 0x7f09012b;
	    public static int menu_group__first = 0x7f09012c;
	    public static int menu_group__fourth = 0x7f09012d;
	    public static int menu_group__second = 0x7f09012e;
	    public static int menu_group__third = 0x7f09012f;
	    public static int menu_item__backup = 0x7f090130;
	    public static int menu_item__block_domain = 0x7f090131;
	    public static int menu_item__block_root_domain = 0x7f090132;
	    public static int menu_item__copy_domain = 0x7f090133;
	    public static int menu_item__copy_host = 0x7f090134;
	    public static int menu_item__copy_port_number = 0x7f090135;
	    public static int menu_item__copy_root_domain = 0x7f090136;
	    public static int menu_item__dark_theme = 0x7f090137;
	    public static int menu_item__home = 0x7f090138;
	    public static int menu_item__light_theme = 0x7f090139;
	    public static int menu_item__restore = 0x7f09013a;
	    public static int menu_item__root = 0x7f09013b;
	    public static int menu_item__search = 0x7f09013c;
	    public static int menu_item__sort = 0x7f09013d;
	    public static int menu_item__sort_by_blocked_requests = 0x7f09013e;
	    public static int menu_item__sort_by_data_received = 0x7f09013f;
	    public static int menu_item__sort_by_data_sent = 0x7f090140;
	    public static int menu_item__sort_by_name = 0x7f090141;
	    public static int menu_item__sort_by_requests = 0x7f090142;
	    public static int menu_item__sort_by_time = 0x7f090143;
	    public static int menu_item__system_theme = 0x7f090144;
	    public static int menu_item__unblock_domain = 0x7f090145;
	    public static int menu_item__unblock_root_domain = 0x7f090146;
	    public static int mobile_navigation = 0x7f09014a;
	    public static int nav_host_fragment = 0x7f09016b;
	    public static int navigation = 0x7f09016d;
	    public static int navigation__help = 0x7f09016e;
	    public static int navigation__home = 0x7f09016f;
	    public static int navigation__privacy_policy = 0x7f090170;
	    public static int navigation__statistics = 0x7f090171;
	    public static int progress_bar = 0x7f0901ab;
	    public static int recycler_view = 0x7f0901b1;
	    public static int space = 0x7f0901e4;
	    public static int text = 0x7f09020a;
	    public static int text__blocked_requests = 0x7f090211;
	    public static int text__data_received = 0x7f090212;
	    public static int text__data_sent = 0x7f090213;
	    public static int text__requests = 0x7f090214;
	    public static int text__subtitle = 0x7f090215;
	    public static int text__time = 0x7f090216;
	    public static int text__title = 0x7f090217;
	    public static int text__value = 0x7f090218;
	    public static int toolbar = 0x7f090227;
	    public static int view__battery_optimization_granted = 0x7f09023d;
	    public static int view__notifications_permission_granted = 0x7f09023e;
	    public static int view_pager = 0x7f090240;
	    public static int welcome_tour = 0x7f090248;
	}

	public static final class layout
	{
		private layout() {}

	    public static int activity__main = 0x7f0c001c;
	    public static int activity__welcome = 0x7f0c001d;
	    public static int activity__welcome_tour = 0x7f0c001e;
	    public static int big_switch = 0x7f0c001f;
	    public static int fragment__control = 0x7f0c0030;
	    public static int fragment__home = 0x7f0c0031;
	    public static int fragment__recycler_view_with_top_medium_icon = 0x7f0c0032;
	    public static int fragment__requesting_permissions = 0x7f0c0033;
	    public static int fragment__simple_guide_of_images = 0x7f0c0034;
	    public static int fragment__simple_image = 0x7f0c0035;
	    public static int list_item__domain = 0x7f0c0038;
	    public static int list_item__help = 0x7f0c0039;
	    public static int list_item__statistic = 0x7f0c003a;
	    public static int menu_icon = 0x7f0c004e;
	    public static int nav_header_main = 0x7f0c006f;
	    public static int permissions_granted = 0x7f0c0076;
	}

	public static final class menu
	{
		private menu() {}

	    public static int activity_main_drawer = 0x7f0e0000;
	    public static int fragment__control = 0x7f0e0001;
	    public static int list_item__domain = 0x7f0e0002;
	    public static int main = 0x7f0e0003;
	    public static int main_activity__themes = 0x7f0e0004;
	}

	public static final class mipmap
	{
		private mipmap() {}

	    public static int ic_launcher = 0x7f0f0000;
	    public static int ic_launcher_round = 0x7f0f0001;
	    public static int launcher_icon = 0x7f0f0002;
	}

	public static final class navigation
	{
		private navigation() {}

		public static int mobile_navigation = 0x7f100000;
	}

	public static final class string
	{
		private string() {}

	    public static int active_connections = 0x7f12001b;
	    public static int app_name = 0x7f12001d;
	    public static int backup = 0x7f12001f;
	    public static int battery_optimization = 0x7f120020;
	    public static int block = 0x7f120021;
	    public static int blocked_domains = 0x7f120022;
	    public static int blocked_requests = 0x7f120023;
	    public static int close = 0x7f120035;
	    public static int copy = 0x7f120036;
	    public static int copy_host = 0x7f120037;
	    public static int copy_port_number = 0x7f120038;
	    public static int dark = 0x7f120039;
	    public static int data_received = 0x7f12003a;
	    public static int data_sent = 0x7f12003b;
	    public static int database = 0x7f12003c;
	    public static int db_file_size = 0x7f12003d;
	    public static int db_restored = 0x7f12003e;
	    public static int domains = 0x7f120040;
	    public static int error = 0x7f120041;
	    public static int explain = 0x7f120044;
	    public static int fmt__db_exported = 0x7f120048;
	    public static int fmt__failed_exporting_db = 0x7f120049;
	    public static int fmt__failed_restoring_db = 0x7f12004a;
	    public static int fmt_html__guide__proxy_bad_overview = 0x7f12004b;
	    public static int follow_system = 0x7f12004c;
	    public static int grant = 0x7f12004d;
	    public static int granted = 0x7f12004e;
	    public static int help = 0x7f12004f;
	    public static int home = 0x7f120051;
	    public static int html__guide__proxy_server_explained = 0x7f120052;
	    public static int html__guide__root_domain = 0x7f120053;
	    public static int html__guide__wifi_notes = 0x7f120054;
	    public static int info = 0x7f120056;
	    public static int info__app_permissions_requirements = 0x7f120057;
	    public static int info__battery_optimization = 0x7f120058;
	    public static int info__notifications_permission = 0x7f120059;
	    public static int info__root_domain = 0x7f12005a;
	    public static int info__vpn_conflict = 0x7f12005b;
	    public static int info__wifi_setup = 0x7f12005c;
	    public static int instruction = 0x7f12005d;
	    public static int lets_start = 0x7f12005f;
	    public static int light = 0x7f120060;
	    public static int loading = 0x7f120061;
	    public static int name = 0x7f1200c6;
	    public static int no_db_to_export = 0x7f1200c9;
	    public static int notifications = 0x7f1200ca;
	    public static int permissions = 0x7f1200d0;
	    public static int port = 0x7f1200d1;
	    public static int privacy_policy = 0x7f1200d2;
	    public static int requests = 0x7f1200d3;
	    public static int restore = 0x7f1200d4;
	    public static int root = 0x7f1200d5;
	    public static int root_domain = 0x7f1200d6;
	    public static int search = 0x7f1200d7;
	    public static int server = 0x7f1200dc;
	    public static int settings = 0x7f1200dd;
	    public static int sort = 0x7f1200e0;
	    public static int statistics = 0x7f1200e1;
	    public static int time = 0x7f1200e3;
	    public static int unblock = 0x7f1200e4;
	    public static int vpn = 0x7f1200e5;
	    public static int warning = 0x7f1200e6;
	    public static int welcome_tour = 0x7f1200e7;
	    public static int wifi_setup = 0x7f1200e8;
	}

	public static final class style
	{
		private style() {}

	    public static int card_view__flat = 0x7f130469;
	    public static int card_view__small_elevation = 0x7f13046a;
	    public static int fragment__control__dgtv = 0x7f13046c;
	    public static int guide__progress_bar = 0x7f13046d;
	    public static int list_item__domain__text__info__mono = 0x7f13046e;
	    public static int menu_icon__box = 0x7f13046f;
	    public static int menu_icon__image = 0x7f130470;
	    public static int menu_icon__image_on_action_bar = 0x7f130471;
	    public static int navigation_view = 0x7f130472;
	    public static int text = 0x7f130473;
	    public static int text__header = 0x7f130474;
	    public static int text__info = 0x7f130475;
	    public static int theme__main = 0x7f130476;
	    public static int theme__main__app_bar_overlay = 0x7f130477;
	    public static int theme__main__no_action_bar = 0x7f130478;
	    public static int theme__main__popup_overlay = 0x7f130479;
	    public static int theme__main__popup_overlay_light = 0x7f13047a;
	}

	public static final class xml
	{
		private xml() {}

		public static int backup_rules = 0x7f150000;
		public static int data_extraction_rules = 0x7f150001;
	}
}
