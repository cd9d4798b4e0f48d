package air.com.fgl.charstudio.christmassweeper2;

public final class R
{
	public static final class color
	{
		public static final int ic_launcher_background=0x7f010000;
	}
	public static final class mipmap
	{
		public static final int ic_launcher=0x7f020000;
		public static final int ic_launcher_background=0x7f020001;
	}
	public static final class raw
	{
		public static final int buy=0x7f030000;
	}
	public static final class string
	{
		public static final int accept=0x7f040000;
		public static final int app_name=0x7f040001;
		public static final int block1=0x7f040002;
		public static final int block2=0x7f040003;
		public static final int bomb_powerup=0x7f040004;
		public static final int calender_text=0x7f040005;
		public static final int cancel=0x7f040006;
		public static final int check_it_out=0x7f040007;
		public static final int christmas_collections=0x7f040008;
		public static final int christmas_collections_help_header=0x7f040009;
		public static final int christmas_ornaments=0x7f04000a;
		public static final int christmas_special=0x7f04000b;
		public static final int close=0x7f04000c;
		public static final int co_level_10=0x7f04000d;
		public static final int collect=0x7f04000e;
		public static final int complete=0x7f04000f;
		public static final int complete_4_tasks=0x7f040010;
		public static final int crossbomb_powerup=0x7f040011;
		public static final int curr_orn_title=0x7f040012;
		public static final int daily_bonus=0x7f040013;
		public static final int daily_bonus_info=0x7f040014;
		public static final int day=0x7f040015;
		public static final int day_bonus_button=0x7f040016;
		public static final int days_string=0x7f040017;
		public static final int days_string_plural=0x7f040018;
		public static final int destroy=0x7f040019;
		public static final int destroy_task=0x7f04001a;
		public static final int earn_1_ornament=0x7f04001b;
		public static final int facebook_app_id=0x7f04001c;
		public static final int form=0x7f04001d;
		public static final int form_task=0x7f04001e;
		public static final int gesture_instructions=0x7f04001f;
		public static final int get_powerups=0x7f040020;
		public static final int great_job=0x7f040021;
		public static final int great_job_header=0x7f040022;
		public static final int hammer_powerup=0x7f040023;
		public static final int hint_timeout=0x7f040024;
		public static final int level_complete=0x7f040025;
		public static final int level_complete_non_plural=0x7f040026;
		public static final int level_failed=0x7f040027;
		public static final int level_failed_body=0x7f040028;
		public static final int level_failed_header=0x7f040029;
		public static final int level_id=0x7f04002a;
		public static final int level_reqs=0x7f04002b;
		public static final int levels_complete_body=0x7f04002c;
		public static final int levels_complete_header=0x7f04002d;
		public static final int music=0x7f04002e;
		public static final int next_ornament_available=0x7f04002f;
		public static final int next_ornament_time=0x7f040030;
		public static final int no=0x7f040031;
		public static final int no_moves=0x7f040032;
		public static final int not1=0x7f040033;
		public static final int not2=0x7f040034;
		public static final int not_available=0x7f040035;
		public static final int not_available_goto=0x7f040036;
		public static final int not_now=0x7f040037;
		public static final int off=0x7f040038;
		public static final int ok=0x7f040039;
		public static final int orn1=0x7f04003a;
		public static final int orn2=0x7f04003b;
		public static final int orn3=0x7f04003c;
		public static final int orn4=0x7f04003d;
		public static final int orn5=0x7f04003e;
		public static final int orn6=0x7f04003f;
		public static final int orn_title=0x7f040040;
		public static final int ornament_instructions1=0x7f040041;
		public static final int ornament_instructions2=0x7f040042;
		public static final int ornament_week=0x7f040043;
		public static final int ornaments_enabled=0x7f040044;
		public static final int p1=0x7f040045;
		public static final int p2=0x7f040046;
		public static final int p3=0x7f040047;
		public static final int pause=0x7f040048;
		public static final int powerup_body=0x7f040049;
		public static final int powerups_added=0x7f04004a;
		public static final int present_powerup=0x7f04004b;
		public static final int prev_first=0x7f04004c;
		public static final int purchase_failed=0x7f04004d;
		public static final int purchase_result=0x7f04004e;
		public static final int quit_body=0x7f04004f;
		public static final int quit_header=0x7f040050;
		public static final int rate_app=0x7f040051;
		public static final int rate_body=0x7f040052;
		public static final int rate_header=0x7f040053;
		public static final int read_privacy=0x7f040054;
		public static final int read_terms=0x7f040055;
		public static final int reset_view=0x7f040056;
		public static final int seconds=0x7f040057;
		public static final int select_powerup=0x7f040058;
		public static final int sfx=0x7f040059;
		public static final int snow_globe_bonus=0x7f04005a;
		public static final int snow_globe_help=0x7f04005b;
		public static final int success=0x7f04005c;
		public static final int tap_collect=0x7f04005d;
		public static final int tap_me=0x7f04005e;
		public static final int tap_to_continue=0x7f04005f;
		public static final int tap_tree=0x7f040060;
		public static final int task_header=0x7f040061;
		public static final int task_header_no4=0x7f040062;
		public static final int task_progress=0x7f040063;
		public static final int terms_body=0x7f040064;
		public static final int the_end=0x7f040065;
		public static final int time_left=0x7f040066;
		public static final int time_ornament=0x7f040067;
		public static final int time_recharged=0x7f040068;
		public static final int tip1_1=0x7f040069;
		public static final int tip1_2=0x7f04006a;
		public static final int tip1_3=0x7f04006b;
		public static final int tip2_1=0x7f04006c;
		public static final int tip2_2=0x7f04006d;
		public static final int tip3_1=0x7f04006e;
		public static final int tip3_2=0x7f04006f;
		public static final int tip4_1=0x7f040070;
		public static final int tip4_2=0x7f040071;
		public static final int tip5_1=0x7f040072;
		public static final int tip6_1=0x7f040073;
		public static final int tip6_2=0x7f040074;
		public static final int tip7_1=0x7f040075;
		public static final int tip8_1=0x7f040076;
		public static final int tip9_1=0x7f040077;
		public static final int tree_info_1=0x7f040078;
		public static final int tree_info_2=0x7f040079;
		public static final int updated_terms=0x7f04007a;
		public static final int updated_values=0x7f04007b;
		public static final int watch_ad_body=0x7f04007c;
		public static final int watch_ad_for=0x7f04007d;
		public static final int watch_ad_header=0x7f04007e;
		public static final int win=0x7f04007f;
		public static final int win_task=0x7f040080;
		public static final int yes=0x7f040081;
	}
	public static final class style
	{
		public static final int GdxTheme=0x7f050000;
		public static final int Theme_PlayCore_Transparent=0x7f050001;
	}
}
