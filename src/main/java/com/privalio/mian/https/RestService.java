package com.privalio.mian.https;

import com.google.gson.reflect.TypeToken;
import com.privalio.mian.entity.*;
import com.privalio.mian.entity.base.BaseData;
import com.privalio.mian.ui.base.App;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Calls the API: each method posts its arguments as form fields (null ones are left out) and
 * parses the answer into ResultData. Any failure throws, so BaseTask reports onFailure. The system
 * property "mian.api", when set, replaces API.PUBLIC_URL at the front of every address.
 */
public class RestService {

    public RestService() {
    }

    /** Also sends the signed-in user's uid, if any, so that the server binds the platform account to that user. */
    public ResultData<User> getUserLogin(String openId, String bind, String token, String username, String avatar, String sex) throws Exception {
        User me = App.getInstance().getLoginUser();
        return post(API.UserLogin, User.class, ParamsConstants.OPEN_ID, openId, "bind", bind, ParamsConstants.ACCESS_TOKEN, token,
                "username", username, "avatar", avatar, "sex", sex, "uid", me == null ? null : me.getUid());
    }

    public ResultData<User> getMyAccount(String uid) throws Exception {
        return post(API.GetUserInfo, User.class, "uid", uid);
    }

    public ResultData<UnBind> unBind(String uid, String bind) throws Exception {
        return post(API.UnBind, UnBind.class, "uid", uid, "bind", bind);
    }

    public ResultData<EditUserName> editUserName(String uid, String username) throws Exception {
        return post(API.EditUserName, EditUserName.class, "uid", uid, "username", username);
    }

    public ResultData<EditUserAvatar> editUserAvatar(String uid, String avatar) throws Exception {
        return post(API.EditUserAvatar, EditUserAvatar.class, "uid", uid, "avatar", avatar);
    }

    public ResultData<EditUserSex> editUserSex(String uid, int sex) throws Exception {
        return post(API.EditUserSex, EditUserSex.class, "uid", uid, "sex", sex);
    }

    public ResultData<GetShareSetting> getShareSetting() throws Exception {
        return post(API.GetShareSetting, GetShareSetting.class);
    }

    public ResultData<BaseData> setAt(String uid) throws Exception {
        return post(API.SetAt, BaseData.class, "uid", uid);
    }

    public ResultData<GetAt> getAt(String uid) throws Exception {
        return post(API.GetAt, GetAt.class, "uid", uid);
    }

    public ResultData<List<BookingGuideModel>> getListCollect(String uid, int page) throws Exception {
        return post(API.GetListCollect, list(BookingGuideModel.class), "uid", uid, ParamsConstants.PAGE, page);
    }

    public ResultData<CollectionResult> getList(String uid, String cid, String page) throws Exception {
        return post(API.GetList, CollectionResult.class, "uid", uid, "cid", cid, ParamsConstants.PAGE, page);
    }

    public ResultData<SaveCollect> saveCollect(String uid, String cid) throws Exception {
        return post(API.SaveCollect, SaveCollect.class, "uid", uid, "cid", cid);
    }

    public ResultData<DeleteCollect> deleteCollect(String uid, String cid) throws Exception {
        return post(API.DeleteCollect, DeleteCollect.class, "uid", uid, "cid", cid);
    }

    public ResultData<List<GetListApp>> getListApp(String page) throws Exception {
        return post(API.GetListApp, list(GetListApp.class), ParamsConstants.PAGE, page);
    }

    public ResultData<AdResult> getFocusDetail() throws Exception {
        return post(API.GetFocusGDetail, AdResult.class);
    }

    public ResultData<AdResult> getFocusApp() throws Exception {
        return post(API.GetFocusApp, AdResult.class);
    }

    public ResultData<GetView> getView(String id, String uid, String from) throws Exception {
        return getView(id, uid, from, null);
    }

    public ResultData<GetView> getView(String id, String uid, String from, String cid) throws Exception {
        return post(API.GetView, GetView.class, "id", id, "uid", uid, "from", from, "cid", cid);
    }

    public ResultData<SaveComment> saveComment(String uid, String touid, String id, String content, String posi) throws Exception {
        return post(API.SaveComment, SaveComment.class, "uid", uid, "touid", touid, "id", id, ParamsConstants.COT, content, "posi", posi);
    }

    public ResultData<List<GetListNew>> getListNew(String page) throws Exception {
        return post(API.GetListNew, list(GetListNew.class), ParamsConstants.PAGE, page);
    }

    public ResultData<GetNotice> getNotice(int did, int oid, String cids, int fid, int aid, String uid) throws Exception {
        return post(API.GetNotice, GetNotice.class, "did", did, ParamsConstants.OID, oid, "cids", cids, ParamsConstants.FID, fid,
                "aid", aid, "uid", uid);
    }

    public ResultData<List<GetListOrder>> getListOrder(String uid, String cids, String page) throws Exception {
        return post(API.GetListOrder, list(GetListOrder.class), "uid", uid, "cids", cids, ParamsConstants.PAGE, page);
    }

    public ResultData<List<GetListComment>> getListComment(String uid, String page) throws Exception {
        return post(API.GetListComment, list(GetListComment.class), "uid", uid, ParamsConstants.PAGE, page);
    }

    public ResultData<List<GetListNew>> getListDig(String uid, String ids, String page) throws Exception {
        return post(API.GetListDig, list(GetListNew.class), "uid", uid, "ids", ids, ParamsConstants.PAGE, page);
    }

    public ResultData<List<GetMyCollect>> getMyCollect(String uid, String cids) throws Exception {
        return post(API.GetMyCollect, list(GetMyCollect.class), "uid", uid, "cids", cids);
    }

    public ResultData<List<GetListFeed>> getListFeed(String uid, String page) throws Exception {
        return post(API.GetListFeed, list(GetListFeed.class), "uid", uid, ParamsConstants.PAGE, page);
    }

    public ResultData<SaveDig> saveDig(String uid, String id) throws Exception {
        return post(API.SaveDig, SaveDig.class, "uid", uid, "id", id);
    }

    public ResultData<SaveDig> delDig(String uid, String id) throws Exception {
        return post(API.DelDig, SaveDig.class, "uid", uid, "id", id);
    }

    private static Type list(Class<?> item) {
        return TypeToken.getParameterized(List.class, item).getType();
    }

    /** params: name, value, name, value, ... */
    private <T> ResultData<T> post(String api, Type result, Object... params) throws IOException {
        String base = System.getProperty("mian.api");
        String url = base == null ? api : base + api.substring(API.PUBLIC_URL.length());
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                body.append(body.length() == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1].toString(), "UTF-8"));
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
            }
            Reader in = new InputStreamReader(c.getInputStream(), "UTF-8");
            try {
                return App.getGson().fromJson(in, TypeToken.getParameterized(ResultData.class, result).getType());
            } finally {
                in.close();
            }
        } finally {
            c.disconnect();
        }
    }
}
