package pritaRel.SMSSafe;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int andr=0x7f020001;
        public static final int delete32=0x7f020002;
        public static final int ic_contact_picture=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int lock=0x7f020005;
        public static final int multi=0x7f020006;
        public static final int unlock=0x7f020007;
    }
    public static final class id {
        public static final int Count=0x7f05000d;
        public static final int Date=0x7f05000f;
        public static final int LastSMS=0x7f05000e;
        public static final int Password1=0x7f050013;
        public static final int Password2=0x7f050015;
        public static final int SmsListView=0x7f050018;
        public static final int ad=0x7f050004;
        public static final int btnAbout=0x7f050009;
        public static final int btnCancel=0x7f050017;
        public static final int btnClearFlags=0x7f05001b;
        public static final int btnDelete=0x7f05001a;
        public static final int btnOK=0x7f050016;
        public static final int btnPrefs=0x7f050008;
        public static final int btnQuit=0x7f05000a;
        public static final int btnSMS=0x7f050006;
        public static final int btnSave=0x7f050024;
        public static final int btnUnhide=0x7f050019;
        public static final int btnView=0x7f050007;
        public static final int contactEntryText=0x7f05000c;
        public static final int contactList=0x7f050010;
        public static final int contact_image=0x7f05000b;
        public static final int edOldPassword=0x7f050020;
        public static final int edPassword=0x7f05001e;
        public static final int edPassword1=0x7f050022;
        public static final int lbOldPassword=0x7f05001f;
        public static final int lbPassword=0x7f05001d;
        public static final int lbPassword1=0x7f050021;
        public static final int lbText=0x7f050003;
        public static final int lbVersion=0x7f050001;
        public static final int scroller=0x7f050000;
        public static final int text1=0x7f050023;
        public static final int textSample=0x7f050002;
        public static final int widget0=0x7f050005;
        public static final int widget1=0x7f05001c;
        public static final int widget28=0x7f050011;
        public static final int widget32=0x7f050012;
        public static final int widget33=0x7f050014;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int choiceform=0x7f030001;
        public static final int contact_entry=0x7f030002;
        public static final int contact_manager=0x7f030003;
        public static final int entryform=0x7f030004;
        public static final int hide_sms_manager=0x7f030005;
        public static final int main=0x7f030006;
        public static final int passwordform=0x7f030007;
        public static final int prefs=0x7f030008;
        public static final int simple_list_item_multiple_choice=0x7f030009;
        public static final int sms_manager=0x7f03000a;
    }
    public static final class string {
        public static final int about1=0x7f040004;
        public static final int about10=0x7f040006;
        public static final int about20=0x7f040007;
        public static final int about3=0x7f040005;
        public static final int about30=0x7f040008;
        public static final int about40=0x7f040009;
        public static final int alert_dialog_cancel=0x7f040003;
        public static final int alert_dialog_ok=0x7f040002;
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        public static final int com_admob_android_ads_AdView_keywords=3;
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
    }
}
