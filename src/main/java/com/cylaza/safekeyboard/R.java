package com.cylaza.safekeyboard;

public final class R {

	public static final class color {
		public static final int keyboard_background = 0x7f0500af;
		public static final int keyboard_key_normal = 0x7f0500b0;
		public static final int keyboard_key_pressed = 0x7f0500b1;
	}

	public static final class dimen {
		public static final int keyboard_letter_horizontal_gap = 0x7f060099;
		public static final int keyboard_letter_key_height = 0x7f06009a;
		public static final int keyboard_letter_key_width = 0x7f06009b;
		public static final int keyboard_letter_vertical_gap = 0x7f06009c;
		public static final int keyboard_number_horizontal_gap = 0x7f06009d;
		public static final int keyboard_number_key_height = 0x7f06009e;
		public static final int keyboard_number_key_width = 0x7f06009f;
		public static final int keyboard_number_vertical_gap = 0x7f0600a0;
	}

	public static final class drawable {
		public static final int icon_keyboard_delete = 0x7f07008c;
		public static final int icon_keyboard_shift_lowercase = 0x7f07008d;
		public static final int icon_keyboard_shift_uppercase = 0x7f07008e;
		public static final int icon_keyboard_space = 0x7f07008f;
		public static final int keyboard_enlarge = 0x7f070091;
		public static final int selector_keyboard_key_bg = 0x7f0700a1;
	}

	public static final class id {
		public static final int keyboard_header_complete = 0x7f08008e;
		public static final int keyboard_header_title = 0x7f08008f;
	}

	public static final class layout {
		public static final int layout_keycoard_header = 0x7f0a004a;
		public static final int layout_keyboard_key_preview = 0x7f0a0049;
	}

	public static final class string {
		public static final int app_name = 0x7f0e003e;
		public static final int char_123 = 0x7f0e0049;
		public static final int char_124 = 0x7f0e004a;
		public static final int char_125 = 0x7f0e004b;
		public static final int char_126 = 0x7f0e004c;
		public static final int char_33 = 0x7f0e004d;
		public static final int char_34 = 0x7f0e004e;
		public static final int char_35 = 0x7f0e004f;
		public static final int char_36 = 0x7f0e0050;
		public static final int char_37 = 0x7f0e0051;
		public static final int char_38 = 0x7f0e0052;
		public static final int char_39 = 0x7f0e0053;
		public static final int char_40 = 0x7f0e0054;
		public static final int char_41 = 0x7f0e0055;
		public static final int char_42 = 0x7f0e0056;
		public static final int char_43 = 0x7f0e0057;
		public static final int char_44 = 0x7f0e0058;
		public static final int char_45 = 0x7f0e0059;
		public static final int char_46 = 0x7f0e005a;
		public static final int char_47 = 0x7f0e005b;
		public static final int char_58 = 0x7f0e005c;
		public static final int char_59 = 0x7f0e005d;
		public static final int char_60 = 0x7f0e005e;
		public static final int char_61 = 0x7f0e005f;
		public static final int char_62 = 0x7f0e0060;
		public static final int char_63 = 0x7f0e0061;
		public static final int char_64 = 0x7f0e0062;
		public static final int char_91 = 0x7f0e0063;
		public static final int char_92 = 0x7f0e0064;
		public static final int char_93 = 0x7f0e0065;
		public static final int char_94 = 0x7f0e0066;
		public static final int char_95 = 0x7f0e0067;
		public static final int char_96 = 0x7f0e0068;
		public static final int char_cny = 0x7f0e0069;
		public static final int char_euro = 0x7f0e006a;
		public static final int char_pound = 0x7f0e006b;
		public static final int key_abc = 0x7f0e0072;
		public static final int key_number = 0x7f0e0073;
		public static final int key_point = 0x7f0e0074;
		public static final int key_space = 0x7f0e0075;
		public static final int key_symbol = 0x7f0e0076;
	}

	public static final class xml {
		public static final int keyboard_letter = 0x7f110001;
		public static final int keyboard_letter_number = 0x7f110002;
		public static final int keyboard_number = 0x7f110003;
		public static final int keyboard_number_abc = 0x7f110004;
		public static final int keyboard_number_point = 0x7f110005;
		public static final int keyboard_number_x = 0x7f110006;
		public static final int keyboard_symbol = 0x7f110007;
	}
}
