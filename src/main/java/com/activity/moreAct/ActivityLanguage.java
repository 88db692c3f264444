/*
 * Lists eighteen languages as stacked rows, marks the one currently stored by zxingLocal, and on a
 * row tap stores the new choice and notifies other parts of the app. Each row carries a fixed
 * integer uid. Two maps convert between that uid and a two-letter language code. selLanguage walks
 * every row, compares its uid with the code's uid, and sets or clears the row's right-hand mark.
 * onCreate must build the maps before selLanguage runs. layoutSubviews places the rows one under
 * another inside the scroll view below the title bar.
 */
package com.activity.moreAct;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.lgUtil.MyFirebaseMessagingService;
import com.lgUtil.lgUtil;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;
import com.uuzuche.lib_zxing.activity.zxingLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ActivityLanguage extends lgBaseActivity implements lxSetItem.Callback, lxTopView.Callback{

    private static final String TAG = "ActivityLanguage";

    public static final float IndSl = 0.025f; //缩进比例

    public static final float TVHSl = 0.11f; //高度比例

    // 标识唯一性不能发生变化
    private static final int eUidChinese = 1;
    private static final int eUidEnglish = 2;
    private static final int eUidGerman = 3;
    private static final int eUidFrench = 4;
    private static final int eUidItalian = 5;
    private static final int eUidSpanish = 6;
    private static final int eUidRussian = 7;
    private static final int eUidGreek = 8;
    private static final int eUidFinnish = 9;
    private static final int eUidDanish = 10;
    private static final int eUidPortuguese = 11;
    private static final int eUidSlovak = 12;
    private static final int eUidSwedish = 13;
    private static final int eUidBulgarian = 14;
    private static final int eUidCroatian = 15;
    private static final int eUidCzech = 16;
    private static final int eUidPolish = 17;
    private static final int eUidHungarian = 18;

    /**
     * Passed unchanged as the second argument to every row.
     */
    private static final int MarksNRText = 6;

    /**
     * Filled by initLanguageMap. It stays null until then, so it must not be read before onCreate
     * calls that method.
     */
    public Map<String,Integer> languageKeyMap = null;	     //语言-标识唯一性
    public Map<Integer,String> languageIndexMap = null;	     //标识唯一性-语言

    private ScrollView          mScrollV    = null;
    private FrameLayout         m_itemView  = null;
    private lxTopView           m_topView   = null;
    private final List<lxSetItem>  ItemList   = new ArrayList<lxSetItem>();

    /**
     * Derived in layoutSubviews from the title-bar height; mTbW and mTiH follow from mTbH.
     */
    private float mTbH = 0;
    private float mTbW = 0;
    private float mTiH = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreateView: ");
        setContentView(R.layout.activity_language);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this,true);

        m_topView   = findViewById(R.id.LanguageTopView);
        mScrollV    = findViewById(R.id.LanguageScrollView);
        m_itemView  = findViewById(R.id.LanguageItemView);

        // top
        m_topView.SetText(getString(R.string.lu_more_language));
        m_topView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        m_topView.LeftImg().setVisibility(View.VISIBLE);
        m_topView.RightImg().setVisibility(View.GONE);

        // Must precede selLanguage below, which reads languageKeyMap.
        initLanguageMap();

        ItemList.clear();
        // Each row gets its uid, the shared marker value, the same icon and a localized label. The
        // last boolean is true for every row except the Hungarian one.
        lxSetItem itemV1 = new lxSetItem(this, eUidChinese, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_simple_chinese), false, true);
        lxSetItem itemV2 = new lxSetItem(this, eUidEnglish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_english), false, true);
        lxSetItem itemV3 = new lxSetItem(this, eUidGerman, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_german), false, true);
        lxSetItem itemV4 = new lxSetItem(this, eUidFrench, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_french), false, true);
        lxSetItem itemV5 = new lxSetItem(this, eUidItalian, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_italian), false, true);
        lxSetItem itemV6 = new lxSetItem(this, eUidSpanish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_spanish), false, true);
        lxSetItem itemV7 = new lxSetItem(this, eUidRussian, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_russian), false, true);
        lxSetItem itemV8 = new lxSetItem(this, eUidGreek, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_greek), false, true);
        lxSetItem itemV9 = new lxSetItem(this, eUidFinnish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_finnish), false, true);
        lxSetItem itemV10 = new lxSetItem(this, eUidDanish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_danish), false, true);
        lxSetItem itemV11 = new lxSetItem(this, eUidPortuguese, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_portuguese), false, true);
        lxSetItem itemV12 = new lxSetItem(this, eUidSlovak, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_slovak), false, true);
        lxSetItem itemV13 = new lxSetItem(this, eUidSwedish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_swedish), false, true);
        lxSetItem itemV14 = new lxSetItem(this, eUidBulgarian, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_bulgarian), false, true);
        lxSetItem itemV15 = new lxSetItem(this, eUidCroatian, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_croatian), false, true);
        lxSetItem itemV16 = new lxSetItem(this, eUidCzech, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_czech), false, true);
        lxSetItem itemV17 = new lxSetItem(this, eUidPolish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_polish), false, true);
        lxSetItem itemV18 = new lxSetItem(this, eUidHungarian, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_magyar), false, false);


        // The list order is the on-screen order, because layoutSubviews stacks rows in iteration
        // order.
        ItemList.add(itemV1);
        ItemList.add(itemV2);
        ItemList.add(itemV3);
        ItemList.add(itemV4);
        ItemList.add(itemV5);
        ItemList.add(itemV6);
        ItemList.add(itemV7);
        ItemList.add(itemV8);
        ItemList.add(itemV9);
        ItemList.add(itemV10);
        ItemList.add(itemV11);
        ItemList.add(itemV12);
        ItemList.add(itemV13);
        ItemList.add(itemV14);
        ItemList.add(itemV15);
        ItemList.add(itemV16);
        ItemList.add(itemV17);
        ItemList.add(itemV18);

        // Default marks. They stay in place only if the stored language has no entry in
        // languageKeyMap, because then selLanguage changes nothing.
        itemV1.setRightImg(R.mipmap.icon_102);
        itemV2.setRightImg(-1);

        layoutSubviews();

        selLanguage(zxingLocal.getLanguage(this));
    }

    void layoutSubviews()
    {
        DisplayMetrics Display = getResources().getDisplayMetrics();
        // On a notch screen the bar height is added to the pixel height before the title-bar
        // height is taken. For example, with a height of 2000 and a bar of 100, VHight=2100 and
        // TopVH=231.
        boolean isNotch = lgUtil.isNotchScreen(this);
        float fDeltaH   = lgUtil.getBarHeight(this);

        float VWidth  = Display.widthPixels;
        float VHight  = Display.heightPixels + (isNotch ? fDeltaH : 0);
        float TopVH   = TVHSl * VHight;

        float stDeltaH    = lgUtil.getStatusBarHeight1(this);         //状态栏高度
        // The scroll area is the screen height minus the status bar and the other bar. The scroll
        // view holding the rows starts directly under the title bar.
        float ItemAreaH  = Display.heightPixels - stDeltaH - fDeltaH;

        // mTbH is the title-bar height with the bar removed; the width and half-height values are
        // derived from it (0.5 times and width minus 2.5 times).
        mTbH  = TopVH - fDeltaH;
        mTbW  = VWidth - mTbH * 2.5F;
        mTiH  = mTbH * 0.5F;

        // top
        lgUtil.setViewFLayout(0, 0, VWidth, TopVH, m_topView);
        lgUtil.setViewFLayout(0, TopVH, VWidth, ItemAreaH, mScrollV);

        float ItemY = 0;
        // Every row gets the same height and width, so row i sits at y = i*ItemH, and the eighteen
        // rows need 18*ItemH in total.
        float ItemH = lgUtil.scaledWidth(VWidth, 89);
        // The container is emptied first, so calling this again re-adds the rows instead of adding
        // duplicates.
        m_itemView.removeAllViews();
        for(lxSetItem ItemV : ItemList) {
            if(ItemV == null) {
                continue;
            }
            m_itemView.addView(ItemV);
            // Each row reports taps back to onlxSetItemCallback through this activity.
            ItemV.setInterface(this);
            lgUtil.setViewFLayout(0, ItemY, VWidth, ItemH, ItemV);
            ItemY += ItemH;
        }
    }

    private void initLanguageMap() {
        languageKeyMap = new HashMap<String,Integer>();
        // Language code to uid. It must stay the exact inverse of languageIndexMap below, or a tap
        // and the mark it sets fall out of step.
        languageKeyMap.put("zh",ActivityLanguage.eUidChinese);
        languageKeyMap.put("en",ActivityLanguage.eUidEnglish);
        languageKeyMap.put("de",ActivityLanguage.eUidGerman);
        languageKeyMap.put("fr",ActivityLanguage.eUidFrench);
        languageKeyMap.put("it",ActivityLanguage.eUidItalian);
        languageKeyMap.put("es",ActivityLanguage.eUidSpanish);
        languageKeyMap.put("ru",ActivityLanguage.eUidRussian);
        languageKeyMap.put("el",ActivityLanguage.eUidGreek);
        languageKeyMap.put("fi",ActivityLanguage.eUidFinnish);
        languageKeyMap.put("da",ActivityLanguage.eUidDanish);
        languageKeyMap.put("pt",ActivityLanguage.eUidPortuguese);
        languageKeyMap.put("sk",ActivityLanguage.eUidSlovak);
        languageKeyMap.put("sv",ActivityLanguage.eUidSwedish);
        languageKeyMap.put("bg",ActivityLanguage.eUidBulgarian);
        languageKeyMap.put("hr",ActivityLanguage.eUidCroatian);
        languageKeyMap.put("cs",ActivityLanguage.eUidCzech);
        languageKeyMap.put("pl",ActivityLanguage.eUidPolish);
        languageKeyMap.put("hu",ActivityLanguage.eUidHungarian);

        // Uid to language code, used when a row is tapped to get the code to store.
        languageIndexMap = new HashMap<Integer, String>();
        languageIndexMap.put(ActivityLanguage.eUidChinese,"zh");
        languageIndexMap.put(ActivityLanguage.eUidEnglish,"en");
        languageIndexMap.put(ActivityLanguage.eUidGerman,"de");
        languageIndexMap.put(ActivityLanguage.eUidFrench,"fr");
        languageIndexMap.put(ActivityLanguage.eUidItalian,"it");
        languageIndexMap.put(ActivityLanguage.eUidSpanish,"es");
        languageIndexMap.put(ActivityLanguage.eUidRussian,"ru");
        languageIndexMap.put(ActivityLanguage.eUidGreek,"el");
        languageIndexMap.put(ActivityLanguage.eUidFinnish,"fi");
        languageIndexMap.put(ActivityLanguage.eUidDanish,"da");
        languageIndexMap.put(ActivityLanguage.eUidPortuguese,"pt");
        languageIndexMap.put(ActivityLanguage.eUidSlovak,"sk");
        languageIndexMap.put(ActivityLanguage.eUidSwedish,"sv");
        languageIndexMap.put(ActivityLanguage.eUidBulgarian,"bg");
        languageIndexMap.put(ActivityLanguage.eUidCroatian,"hr");
        languageIndexMap.put(ActivityLanguage.eUidCzech,"cs");
        languageIndexMap.put(ActivityLanguage.eUidPolish,"pl");
        languageIndexMap.put(ActivityLanguage.eUidHungarian,"hu");

    }

    private void selLanguage(String language) {

        // Exactly one row gets the mark when the code is known. If the code has no key, get
        // returns null and the int comparison throws a NullPointerException. The empty catch
        // swallows it for each row, so all marks stay as they were.
        for (lxSetItem itemView : ItemList) {
            int Uid = itemView.getUid();
            try {
                if(Uid == languageKeyMap.get(language)){
                    itemView.setRightImg(R.mipmap.icon_102);
                }else{
                    itemView.setRightImg(-1);
                }
            } catch (Exception e) {

            }

        }

    }

    @Override
    public void onBackPressed() {
        onReturn();
    }

    private void onReturn()
    {
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The title-bar callback is attached only while resumed and is cleared again in onPause.
        m_topView.Interface = this;
    }

    @Override
    protected void onPause() {
        m_topView.Interface = null;

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        lgApplication.getInstance().finishActivity(this);

        super.onDestroy();
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView topView, lxTopView.Type type) {
        if(type == lxTopView.Type.Left) {
            onReturn();
        }
    }

    @Override
    public void onlxSetItemCallback(lxSetItem item) {
        if(item == null){
            return;
        }
        // Every row uid has an entry in languageIndexMap, so a shown row always yields a code.
        String language = languageIndexMap.get(item.getUid());
        // The order is: update the marks, persist the choice, broadcast the refresh event, then
        // upload the push token so the push side can pick up the new language.
        selLanguage(language);
        zxingLocal.setLanguage(this,language);
        //刷新推送多语言
        EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");

        MyFirebaseMessagingService.uploadFCMPushToken(getApplicationContext());

    }
}
