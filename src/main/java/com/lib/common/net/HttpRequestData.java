/*
 * Fetches the app's remote configuration JSON through HttpRequest and copies it into static fields
 * of Utils. Parsing runs on the background thread and fills status and message, version, ad
 * settings, menu list and campaign list, in that order, before the callback runs on the main
 * thread. A JSONException at any step makes the result false, but fields set by earlier steps stay
 * set. For example, a broken "ads" block leaves status, message and version updated, while
 * MenuList and CampaignList keep their old contents, because each is cleared only when its own
 * step starts.
 */
package com.lib.common.net;

import com.lib.common.CampaignObject;
import com.lib.common.MenuObject;
import com.lib.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get Data from JSONObject
 */
public class HttpRequestData extends HttpRequest {


    public HttpRequestData(String Url, IHttpRequestCallback Callback) {
        // The processor is an anonymous class, so its private parse helpers sit beside it; it uses
        // nothing from the HttpRequestData instance.
        super(Url, Callback, new IDataProcess() {
            @Override
            public boolean Process(String Data) {
                Utils.Log("Process Data");
                try {

                    // A body that is not a JSON object throws here, and the parse returns false.
                    JSONObject json = new JSONObject(Data);
                    GetMessage(json);
                    GetVersion(json);
                    GetAds(json);
                    GetMenu(json);
                    GetCampaign(json);

                    return true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }


            /**
             * Parse Message
             *
             * @param json
             * @throws JSONException
             */
            private void GetMessage(JSONObject json) throws JSONException {
                // A missing key leaves the earlier Utils value unchanged.
                if (json.has("status")) {
                    Utils.Status = json.getInt("status");
                }
                if (json.has("message")) {
                    Utils.Message = json.getString("message");
                }
            }

            /**
             * Parse Version
             *
             * @param json
             * @throws JSONException
             */
            private void GetVersion(JSONObject json) throws JSONException {
                if (json.has("version")) {
                    Utils.Version = json.getString("version");
                }
            }

            /**
             * Parse Menu
             *
             * @param json
             * @throws JSONException
             */
            private void GetMenu(JSONObject json) throws JSONException {
                // Cleared before the array check, so a response without "menu" leaves the list
                // empty.
                Utils.MenuList.clear();
                JSONArray jsonArray = json.optJSONArray("menu");
                if (jsonArray == null) {
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Each entry needs both "type" and "name"; a missing key throws, keeping the
                    // entries added so far and skipping the campaign step.
                    int Type = jsonObject.getInt("type");
                    String Name = jsonObject.getString("name");
                    MenuObject item = new MenuObject(Type, Name);
                    Utils.MenuList.add(item);


                    Utils.Log("#Menu Name " + Name + " Type " + Type);

                }
            }

            /**
             * Parse Ads
             *
             * @param json
             * @throws JSONException
             */
            private void GetAds(JSONObject json) throws JSONException {
                JSONArray jsonArray = json.optJSONArray("ads");
                if (jsonArray == null) {
                    return;
                }
                // The ads array is read by position: element 0 must hold "interstitial" and
                // element 1 "banner". getJSONObject and getJSONArray throw JSONException when
                // either is missing, which ends the whole parse with false.
                JSONArray jsonArrayInterstitial = jsonArray.getJSONObject(0).getJSONArray("interstitial");

                if (jsonArrayInterstitial == null) {
                    return;
                }
                for (int i = 0; i < jsonArrayInterstitial.length(); i++) {
                    JSONObject jsonObject = jsonArrayInterstitial.getJSONObject(i);

                    int Type = jsonObject.getInt("type");
                    int Active = jsonObject.getInt("active");
                    String AppId = jsonObject.getString("app_id");


                    // Types 0, 1 and 2 each set an id and active pair; type -1 uses "active" as
                    // the event limit and sets CountEvent one below it, so active 5 gives
                    // MAX_COUNT_EVENT 5 and CountEvent 4. Other types are only logged.
                    if (Type == 0) {
                        Utils.ADMOB_FULL = AppId;
                        Utils.ADMOB_FULL_ACTIVE = Active;
                    } else if (Type == 1) {
                        Utils.STARTAPP_APP = AppId;
                        Utils.STARTAPP_FULL_ACTIVE = Active;
                    } else if (Type == 2) {
                        Utils.APPNEXT_FULL_ACTIVE = Active;
                        Utils.APPNEXT_APP = AppId;
                    } else if (Type == -1) {
                        Utils.MAX_COUNT_EVENT = Active;

                        Utils.CountEvent = Utils.MAX_COUNT_EVENT - 1;
                    }


                    Utils.Log("#Full Type " + Type + " AppId " + AppId + " Active " + Active);

                }

                ////////////////////////////////////////////////////////////////////////////////////
                //Banner
                JSONArray jsonArrayBanner = jsonArray.getJSONObject(1).getJSONArray("banner");

                if (jsonArrayBanner == null) {
                    return;
                }
                for (int i = 0; i < jsonArrayBanner.length(); i++) {
                    JSONObject jsonObject = jsonArrayBanner.getJSONObject(i);

                    int Type = jsonObject.getInt("type");
                    int Active = jsonObject.getInt("active");
                    // Banner entries may omit app_id, in which case it stays "".
                    String AppId = "";
                    if (jsonObject.has("app_id")) {
                        AppId = jsonObject.getString("app_id");
                    }

                    // A negative active value skips the entry entirely, so the earlier banner
                    // settings are kept.
                    if (Active < 0) {
                        continue;
                    }

                    // Type 0 stores both id and flag; type 1 stores only its active flag, and its
                    // AppId is not kept.
                    if (Type == 0) {
                        Utils.ADMOB_BANNER_ACTIVE = Active;
                        Utils.ADMOB_BANNER = AppId;
                    } else if (Type == 1) {
                        Utils.STARTAPP_BANNER_ACTIVE = Active;
                    }


                    Utils.Log("#Banner Type " + Type + " AppId " + AppId + " Active " + Active);

                }

            }


            /**
             * Parse Campaign
             *
             * @param json
             * @throws JSONException
             */
            private void GetCampaign(JSONObject json) throws JSONException {
                // Cleared before the array check, the same way as the menu list.
                Utils.CampaignList.clear();
                JSONArray jsonArray = json.optJSONArray("campaign");
                if (jsonArray == null) {
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String Name = jsonObject.getString("name");
                    String Package = jsonObject.getString("package");
                    String Icon = jsonObject.getString("icon");

                    int Active = jsonObject.getInt("active");
                    // Only entries with active 0 are added to the list; entries with any other
                    // value are only logged.
                    if (Active == 0) {
                        CampaignObject item = new CampaignObject(Name, Package, Icon);
                        Utils.CampaignList.add(item);
                    }

                    Utils.Log("#Campaign Name " + Name + " Package " + Package + " Icon " + Icon);

                }


            }

        });


    }
}
