/*
 * Shows a full-screen search popup over the UserInfo list passed in and reports matches through
 * OnUserSearchPopListener. The OK handler picks the mode from the phone field's text alone. Text
 * that fits the phone pattern is searched as a number prefix, and anything else sends the nickname
 * field's text to a substring search. The radio group only moves focus between the two fields and
 * records the choice in type. Cancel reports null, and OK reports a list that may be null or
 * empty.
 */
package com.evdalor.app.view.popwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.R;
import com.evdalor.app.bean.common.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserSearchPopwin extends PopupWindow {

    private Context mContext;
    private View view;
    private OnUserSearchPopListener mOnUserSearchPopListener;
    private List<UserInfo> mDatas;

    private Type type = Type.NECK;

    public UserSearchPopwin(Context context, List<UserInfo> mDatas, OnUserSearchPopListener onUserSearchPopListener) {
        this.mContext = context;
        this.mOnUserSearchPopListener = onUserSearchPopListener;
        // The caller's list is stored as given, not copied, and both filters read it at click
        // time.
        this.mDatas = mDatas;
        view = LayoutInflater.from(mContext).inflate(R.layout.user_search_popwin, null);
        final EditText neck = (EditText) view.findViewById(R.id.user_search_neck);
        final EditText phone = (EditText) view.findViewById(R.id.user_search_phone);
        TextView cancle = (TextView) view.findViewById(R.id.user_search_cancle);
        TextView ok = (TextView) view.findViewById(R.id.user_search_ok);
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_searchtype);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Only the chosen field stays focusable and the other is made unfocusable, so
                // typing goes to one field at a time. The cursor is placed at the end of the
                // chosen field's text.
                if (checkedId == R.id.rb_neck) {
                    neck.setFocusableInTouchMode(true);
                    neck.setFocusable(true);
                    neck.requestFocus();
                    neck.setSelection(neck.length());
                    phone.setFocusable(false);
                    phone.setFocusableInTouchMode(false);
                    type = Type.NECK;
                } else {
                    phone.setFocusableInTouchMode(true);
                    phone.setFocusable(true);
                    phone.requestFocus();
                    phone.setSelection(phone.length());
                    neck.setFocusable(false);
                    neck.setFocusableInTouchMode(false);
                    type = Type.PHONE;
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Cancel reports null, the same value an empty nickname keyword produces, so the
                // listener cannot tell the two apart by the argument.
                mOnUserSearchPopListener.onSearchClicked(null);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<UserInfo> userInfos = null;
                // A match is a '1', one character from the bracket class, then 1 to 9 digits, so
                // it is 3 to 11 characters long. For example, "1381" matches but "1291" does not.
                // That minimum length keeps substring(0, 3) in checkPhone in range.
                Pattern pattern = Pattern.compile("1[3|5|7|8|][0-9]{1,9}");
                // The radio choice stored in type is not read here.
                Matcher m = pattern.matcher(phone.getText().toString().trim());
                if (m.matches()) {//符合手机号格式则按手机号搜索,否则按昵称搜索
                    userInfos = checkPhone(phone.getText().toString().trim());
                } else {
                    userInfos = checkNeck(neck.getText().toString().trim());
                }
                // An empty keyword also arrives here as null, so the user sees this toast right
                // after checkNeck's own prompt.
                if (userInfos == null || userInfos.size() == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.search_result_none), Toast.LENGTH_LONG).show();
                }
                // The popup closes and the listener is called even when nothing matched.
                dismiss();
                mOnUserSearchPopListener.onSearchClicked(userInfos);
            }
        });
        this.setOutsideTouchable(false);
        this.setContentView(view);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xce000000));
        this.setAnimationStyle(R.style.take_photo_anim);
    }

    /**
     * Keeps entries whose tel starts with the typed number, checked in two steps: the first three
     * characters, then the rest from index 3. The first step guarantees each kept tel has at least
     * three characters, so substring(3) cannot go out of range. For example, "1385" keeps "13850"
     * but drops "13912" in step one and "13860" in step two.
     */
    private List<UserInfo> checkPhone(String phonenum) {
        String phonetop = phonenum.substring(0, 3);
        List<UserInfo> topfiltered = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {//先按前三位筛选
            if (mDatas.get(i).getTel().startsWith(phonetop)) {
                topfiltered.add(mDatas.get(i));
            }
        }
        List<UserInfo> filtered = new ArrayList<>();
        if (phonenum.length() > 3) {
            String phoneRest = phonenum.substring(3);
            int i = 0;
            for (i = 0; i < topfiltered.size(); i++) {
                if (topfiltered.get(i).getTel().substring(3).startsWith(phoneRest)) {
                    filtered.add(topfiltered.get(i));
                }
            }
            return filtered;
        } else {
            return topfiltered;
        }
    }

    /**
     * Matches the keyword as a substring of each name with all spaces removed, so "ab" finds a
     * name stored as "a b". The keyword keeps its inner spaces, and the comparison is
     * case-sensitive. An empty keyword shows a prompt and returns null instead of a list.
     */
    private List<UserInfo> checkNeck(String name) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mContext, mContext.getString(R.string.none_keyword), Toast.LENGTH_SHORT).show();
            return null;
        } else {
            List<UserInfo> result = new ArrayList<>();
            for (int i = 0; i < mDatas.size(); i++) {
                String unitname = mDatas.get(i).getName();
                unitname = unitname.replaceAll(" ", "").trim();
                if (unitname.contains(name)) {
                    result.add(mDatas.get(i));
                }
            }
            return result;
        }
    }

    private enum Type {
        NECK(0), PHONE(1);

        private Type(int type) {
            this.type = type;
        }

        private int type;
    }

    /**
     * Called after the popup is dismissed, with null on cancel or an empty keyword, and otherwise
     * with the match list, which may be empty.
     */
    public interface OnUserSearchPopListener {
        public void onSearchClicked(List<UserInfo> datas);
    }
}
