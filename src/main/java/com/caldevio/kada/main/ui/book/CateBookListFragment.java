/*
 * Shows a category's books in a list, three to a row, loaded through a cached loader.
 * applyArguments must supply a Category first. setupList then builds the book-list request from
 * the category id and the account's age group, starts the load and sets a title from the category
 * name and age group. groupIntoRows packs each loaded batch into rows, filling an unfinished last
 * row first. onDestroyView cancels the request built in setupList.
 */
package com.caldevio.kada.main.ui.book;

import android.os.Bundle;
import android.text.TextUtils;

import com.caldevio.core.service.UserInfoService;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.main.common.CachedRequestLoader;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.manager.AccountManager;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.model.Category;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CateBookListFragment extends RecyclerDataListFragment2 {

    /**
     * Wraps request with a cache lifetime of 60, and is set only when a category was supplied.
     */
    CachedRequestLoader bookListLoader;
    ApiRequests.ApiRequest request;
    Category category;

    public CateBookListFragment() {
        super(3, "", null);
    }

    /**
     * Keeps the argument only when it is a Category. Null or any other type leaves category
     * unchanged, and with no category setupList loads nothing.
     */
    @Override
    public void applyArguments(Object args) {
        if (args == null) return;
        if (args instanceof Category) {
            category = (Category) args;
        }
    }

    @Override
    protected void setupList(Bundle savedInstanceState) {
        super.setupList(savedInstanceState);
        if (category != null) {
            // The age group from AccountManager goes into the request, and the same value picks
            // the title suffix below.
            request = new BookApi.BookListRequest("book", "getList.json", AccountManager.getInstance().getAgeGroup());
            Map<String, String> params = new HashMap<>();
            params.put("categoryId", "" + category.getCategoryId());
            request.setParams(params);

            String title = "";
            bookListLoader = new CachedRequestLoader(request, 60);
            reloadData(bookListLoader);
            if (category.getCategoryName() != null) {
                title = category.getCategoryName();
                // In the all-ages group the title is the plain category name, except that category
                // id -1 gets the downloaded-content label.
                if("所有年龄".equals(AccountManager.getInstance().getAgeGroup())){
                    if (category.getCategoryId() == -1) {
                        title = "已下载的内容";
                    }
                    setTitleText(title);
                }else{
                    if (category.getCategoryId() == -1) {
                        title = "已下载的内容";
                        setTitleText(title);
                    }else{
                        // In the "my age" group the suffix comes from the user's birthday. Without
                        // a three-part birthday the plain name is shown.
                        if(TextUtils.equals("我的年龄", AccountManager.getInstance().getAgeGroup())){
                            String birthday = UserInfoService.getInstance().getBirthday();
                            int age = 0;
                            // Each of the three parts must be numeric, since Integer.parseInt
                            // throws NumberFormatException otherwise.
                            if(birthday != null && birthday.length() > 0 && birthday.split("-").length == 3){
                                // age in full years from a yyyy-MM-dd birthday
                                String[] birthdayArray = birthday.split("-");
                                Calendar calendar = Calendar.getInstance();
                                int birthYear = Integer.parseInt(birthdayArray[0]);
                                int birthMonth = Integer.parseInt(birthdayArray[1]);
                                int birthDay = Integer.parseInt(birthdayArray[2]);
                                int nowYear = calendar.get(Calendar.YEAR);
                                int nowMonth = calendar.get(Calendar.MONTH)+1;
                                int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
                                // Starts one year short and adds it back once this year's birthday
                                // has passed. When nowYear minus birthYear is 6 and the birthday
                                // falls in the current month on or before today, age is 5 + 1 = 6,
                                // which is the 4-6 bucket.
                                age = nowYear - birthYear -1;
                                if (birthMonth < nowMonth) {
                                    age++;
                                } else if (birthMonth == nowMonth){
                                    if(birthDay <= nowDay){
                                        age++;
                                    }
                                }
                                // A birthday later than today gives a negative age, and clamping
                                // it to 0 places it in the 0-3 bucket.
                                if(age < 0){
                                    age = 0;
                                }
                                if(age >= 0 && age<=3){
                                    title = title+"  0-3岁";
                                }else if(age >= 4 && age<=6){
                                    title = title+"  4-6岁";
                                }else{
                                    title = title+"  7岁+";
                                }
                                setTitleText(title);
                            }else{
                                setTitleText(title);
                            }
                        }else{
                            // Any other group shows the plain name, and "7-9" adds the 7+ suffix.
                            if("7-9".equals(AccountManager.getInstance().getAgeGroup())){
                                title = title+"  7岁+";
                            }
                            setTitleText(title);
                        }
                    }
                }
            }else{
                setTitleText("");
            }

        }
    }

    /**
     * Appends to the existing rows instead of rebuilding them, so each load continues the grid.
     * moreData is not consulted, and models that are not a BookListItem are skipped.
     */
    @Override
    protected void groupIntoRows(List<BaseVO> rows, List<BaseModel> list, boolean moreData){
        int i = 0;
        // first top up the last row to three books
        if(rows.size() > 0){
            BaseVO row = rows.get(rows.size()-1);
            if(row instanceof BaseModelListVO){
                BaseModelListVO modelListVO = (BaseModelListVO) row;
                if(modelListVO.getItemList().size() < 3){
                    for(i=0; i<list.size(); i++){
                        BaseModel model = list.get(i);
                        if(model instanceof BookListItem){
                            BookListItem bookListItem = (BookListItem) model;
                            modelListVO.getItemList().add(bookListItem);
                        }

                        if(modelListVO.getItemList().size()>=3){
                            // break skips the loop's own increment, so i is advanced here; without
                            // it the book just added would be added a second time below. If the
                            // loop ends without filling the row, i equals list.size() and nothing
                            // more is added. For example, when the last row holds 2 books and 5
                            // arrive, book 0 completes that row and the rest form a row of 3 and a
                            // row of 1.
                            i++;
                            break;
                        }
                    }
                }
            }
        }
        List<BaseModel> sublist = new ArrayList<>();
        for (; i < list.size(); i++) {
            BaseModel model = list.get(i);
            if (model instanceof BookListItem) {
                sublist.add((BookListItem)model);
                if (sublist.size() >= 3) {
                    BaseModelListVO vo = new BaseModelListVO(ViewTypes.View_Type_DataList_BookList);
                    vo.setItemList(sublist);
                    sublist.clear();
                    rows.add(vo);
                }
            }
        }
        // One or two leftover books form a short final row, which the next call tops up.
        if (sublist.size() != 0) {
            BaseModelListVO vo1 = new BaseModelListVO(ViewTypes.View_Type_DataList_BookList);
            vo1.setItemList(sublist);
            sublist.clear();
            rows.add(vo1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any request still in flight when the view is destroyed, and nulling it makes a
        // repeated call skip this step.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
