/*
 * Shows a property's floor plans as a list grouped by room count, and opens a full-screen image
 * browser when a row is tapped. findViews reads the PropertyList from the "hoursedetail" extra and
 * gives each HouseStyleInfo a room number and a sort letter. It then sorts the list with
 * PinyinHourseComparator and flags the first entry of each room-number run so that row shows a
 * group header. ApartmentDetailAdapter renders the sorted list and, on a click, hands every plan's
 * picture and captions to ImageBrowseActivity. foematInteger spells a numeric room count in
 * Chinese numerals so its sort letter comes from pinyin, the same way written counts get theirs.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterio.imagebrowse.activity.ImageBrowseActivity;
import com.talterio.imagebrowse.entity.ImageIntroducction;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.entity.HouseStyleInfo;
import com.netease.sixteenhours.entity.PropertyList;
import com.netease.sixteenhours.sort.CharacterParser;
import com.netease.sixteenhours.sort.PinyinHourseComparator;
import com.netease.sixteenhours.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApartmentLayoutDiagramActivity extends BaseActivity {
    /**
     * Rebuilt on every row click; holds one caption object per plan, in list order, for the image
     * browser.
     */
    private List<ImageIntroducction> imageList = null;
    private PinyinHourseComparator pinyinComparator;
    private ApartmentDetailAdapter apartmentDetailAdapter;
    /**
     * Shared by findViews and the adapter and sorted in place, so adapter positions and browser
     * page indexes both refer to the sorted order.
     */
    private List<HouseStyleInfo> apartmentList;
    private MyListView apartment_detail_list;
    private PropertyList propertyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three image arguments use the same drawable.
        initUniversalImage(R.drawable.no_property, R.drawable.no_property, R.drawable.no_property);
        super.setContentView(R.layout.apartment_detail_list);
        findViews();
    }

    private void findViews() {
        getTitleViews();
        imageButton2.setVisibility(View.GONE);
        imageTitleIcon.setVisibility(View.GONE);
        textActionBarTitle.setVisibility(View.VISIBLE);
        textActionBarTitle.setText("全部户型");
        pinyinComparator = new PinyinHourseComparator();
        propertyList = (PropertyList) getIntent().getExtras().getSerializable("hoursedetail");
        apartmentList = propertyList.getHouseStyleInfo();
        apartment_detail_list = (MyListView) findViewById(R.id.apartment_detail_list);
        // With no plans the adapter is never set, so the list stays empty.
        if (apartmentList != null && apartmentList.size() > 0) {
            // Holds the room number of the previous entry during the header pass below; a row gets
            // a header whenever its value differs from this one.
            String num = "";
            /** 声明中文转拼音的类**/
            CharacterParser characterParser = CharacterParser.getInstance();
            for (int i = 0; i < apartmentList.size(); i++) {
                HouseStyleInfo mHouseStyleInfo = apartmentList.get(i);
                // 汉字转换成拼音
                String roomNum = apartmentList.get(i).getRoomNum();
                // An empty room number gets a fixed label; the letter check below sends names
                // starting with that label's first character to "#".
                if (roomNum.equals("")) {
                    roomNum = "其他";
                }
                String pinyin = characterParser.getSelling(roomNum);
                String sortString;
                // 名称长度大于2时取拼音前两个字符，否则取第一个
                if (roomNum.length() > 2) {
                    sortString = pinyin.substring(0, 2).toUpperCase();
                } else {
                    sortString = pinyin.substring(0, 1).toUpperCase();
                }
                // If the key parses as an integer, e.g. "3", that number is stored as the room
                // number. The key is then replaced by the first pinyin letter of its Chinese
                // spelling, so numeric and written counts get letters the same way. Otherwise the
                // key is left unchanged.
                try {
                    int mSort = Integer.valueOf(sortString);
                    mHouseStyleInfo.setRoomNumBer(mSort);
                    roomNum = foematInteger(mSort);
                    pinyin = characterParser.getSelling(roomNum);
                    sortString = pinyin.substring(0, 1).toUpperCase();
                } catch (NumberFormatException e) {
                }
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]") && !roomNum.startsWith("其")) {
                    mHouseStyleInfo.setSortLetters(sortString.toUpperCase());
                } else {
                    mHouseStyleInfo.setSortLetters("#");
                }
            }
            // Sorting must finish before the header pass, because headers mark where the room
            // number changes between neighbouring entries.
            Collections.sort(apartmentList, pinyinComparator);
            for (int i = 0; i < apartmentList.size(); i++) {
                HouseStyleInfo mHouseStyleInfo = apartmentList.get(i);
                String currentNum = mHouseStyleInfo.getRoomNumBer() + "";
                // Example: room numbers 1, 1, 2 after sorting flag positions 0 and 2 only; this
                // pass only sets the flag and never clears it.
                if (!num.equals(currentNum)) {
                    num = currentNum;
                    mHouseStyleInfo.setShowRoomStyle(true);
                }
            }
            apartmentDetailAdapter = new ApartmentDetailAdapter();
            apartment_detail_list.setAdapter(apartmentDetailAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton1:
                finish();
                break;
            default:
                break;
        }
    }

    private class ViewHolderContent {
        LinearLayout linearNumHourse;
        ImageView apartment_detail_image;
        TextView apartment_detail_name;
        TextView apartment_detail_title;
        TextView apartment_detail_type;
        TextView apartment_detail_size;
        RelativeLayout apartment_detail_layout;
    }

    private ViewHolderContent viewHolderContent;

    /**
     * Recycles row views through a view holder, and each bound row's click opens the browser at
     * that row's position.
     */
    protected class ApartmentDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apartmentList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the HouseStyleInfo; getView reads apartmentList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HouseStyleInfo entity = apartmentList.get(position);
            // New rows inflate the layout and cache their child views in the tag; recycled rows
            // reuse the cached holder. The holder sits in a shared field that each call
            // overwrites.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.apartment_detail, null);
                viewHolderContent = new ViewHolderContent();
                viewHolderContent.linearNumHourse = (LinearLayout) convertView.findViewById(R.id.linearNumHourse);
                viewHolderContent.apartment_detail_image = (ImageView) convertView.findViewById(R.id.apartment_detail_image);
                viewHolderContent.apartment_detail_name = (TextView) convertView.findViewById(R.id.apartment_detail_name);
                viewHolderContent.apartment_detail_title = (TextView) convertView.findViewById(R.id.apartment_detail_title);
                viewHolderContent.apartment_detail_type = (TextView) convertView.findViewById(R.id.apartment_detail_type);
                viewHolderContent.apartment_detail_size = (TextView) convertView.findViewById(R.id.apartment_detail_size);
                viewHolderContent.apartment_detail_layout = (RelativeLayout) convertView.findViewById(R.id.apartment_detail_layout);
                convertView.setTag(viewHolderContent);
            } else {
                viewHolderContent = (ViewHolderContent) convertView.getTag();
            }
            String currentNum = entity.getRoomNum();
            // Both branches set visibility because a recycled row may still show the header of the
            // entry it held before.
            if (entity.isShowRoomStyle()) {
                viewHolderContent.apartment_detail_title.setText(currentNum);
                viewHolderContent.linearNumHourse.setVisibility(View.VISIBLE);
            } else {
                viewHolderContent.linearNumHourse.setVisibility(View.GONE);
            }
            mImageLoader.displayImage("http://service.example:9527" + entity.getPicURL(), viewHolderContent.apartment_detail_image, options);
            viewHolderContent.apartment_detail_name.setText(entity.getHouseTypeName());
            viewHolderContent.apartment_detail_type.setText(entity.getRoomStyle());
            viewHolderContent.apartment_detail_size.setText(entity.getArea());
            // A new listener is attached on every bind so it captures this row's position.
            viewHolderContent.apartment_detail_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // URLs and captions are built for every plan in matching order, so page i
                    // pairs picture i with caption i.
                    imageList = new ArrayList<ImageIntroducction>();
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < apartmentList.size(); i++) {
                        String image = "http://service.example:9527" + apartmentList.get(i).getPicURL();
                        list.add(image);
                    }
                    // 把数据封装成我们需要的格式
                    for (int i = 0; i < apartmentList.size(); i++) {
                        ImageIntroducction strList = new ImageIntroducction();
                        strList.setStr1(apartmentList.get(i).getHouseTypeName());
                        strList.setStr2(apartmentList.get(i).getRoomStyle());
                        strList.setStr3(apartmentList.get(i).getArea());
                        imageList.add(strList);
                    }
                    intent.putExtra("objectName", "1");
                    intent.putExtra("imageIntroduction", (Serializable) imageList);
                    intent.putStringArrayListExtra("imageList", list);
                    intent.setClass(ApartmentLayoutDiagramActivity.this, ImageBrowseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Opens the browser on the tapped plan's page.
                    intent.putExtra("selectPager", position);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * Digit glyphs, indexed by digit value 0–9.
     */
    static char[] numArray = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九',};
    /**
     * Place-value units, indexed by distance from the ones digit; the ones place takes no unit,
     * and the thirteen entries cover any int's digit count.
     */
    static String[] units = {"", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿",};

    /**
     * 把整数转换成汉字数字表示
     */
    private String foematInteger(int num) {
        // Works left to right through the decimal digits. A nonzero digit writes its glyph plus
        // its unit; a zero writes the zero glyph only if the digit before it was not zero. Example
        // 1005: "一千", then "零", the second zero is skipped, then "五" with no unit, giving "一千零五".
        char[] val = String.valueOf(num).toCharArray();
        int len = val.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            String m = val[i] + "";
            int n = Integer.valueOf(m);
            boolean isZero = n == 0;
            String unit = units[(len - 1) - i];
            if (isZero) {
                if (i > 0 && '0' == val[i - 1]) {
                    // 不输出数字
                } else {
                    sb.append(numArray[n]);
                }
            } else {
                sb.append(numArray[n]);
                sb.append(unit);
            }
        }
        return sb.toString();
    }
}
