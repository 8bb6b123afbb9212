/*
 * Turns a JSON config response into an AppConfigModel by walking its top-level keys and copying
 * the recognised ones into the model; parseConfig only delegates to the private parser. Plain keys
 * are stored as strings, "banners" becomes a list of per-store banner entries plus one default
 * banner, and "home_screen" and "issue_screen" each become a one-element list of title/type text.
 * Any exception while parsing is printed and the whole result becomes null rather than a partly
 * filled model.
 */
package app.tasks;

import com.evrorex.mynewstand.models.AppConfigModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigParser {

    private AppConfigModel parseAppConfig(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            AppConfigModel appConfigModel = new AppConfigModel();
            // Top-level keys are matched case-sensitively and unknown keys are skipped, so the
            // order of keys in the response does not matter.
            Iterator<String> key = json.keys();
            while (key.hasNext()) {

                String s = key.next();
                if (s.toString().equals("issues")) {
                    appConfigModel.setIssues(json.getString(s.toString()));
                } else if (s.toString().equals("mags")) {
                    appConfigModel.setMags(json.getString(s.toString()));
                } else if (s.toString().equals("free_trial")) {
                    appConfigModel.setFree_trial(json.getString(s.toString()));
                } else if (s.toString().equals("banners")) {
                    ArrayList<AppConfigModel.HomePageBanners> list = new ArrayList<>();
                    // The banners value must be an object whose keys are store ids, each mapping
                    // to an array whose first element is kept; for example
                    // {"default":["a"],"12":["b","c"]} gives default banner "a" and one banner
                    // with store id "12" and thumb "b".
                    JSONObject jsonObject = json.getJSONObject(s.toString());
                    if (jsonObject != null) {
                        Iterator<String> localKey = jsonObject.keys();
                        while (localKey.hasNext()) {
                            // A fresh banner is made for every key, but only non-default keys add
                            // it to the list; an empty array still adds the entry, with no thumb
                            // set.
                            AppConfigModel.HomePageBanners h = appConfigModel.new HomePageBanners();
                            String ss = localKey.next();
                            // Unlike the top-level keys, "default" is matched ignoring case, so
                            // "Default" also sets the default banner.
                            if (ss.toString().equalsIgnoreCase("default")) {
                                JSONArray jsonArray = jsonObject.getJSONArray(ss.toString());
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    appConfigModel.setDefault_banner(jsonArray.getString(0));
                                }
                            } else {
                                h.setStore_id(ss.toString());
                                JSONArray jsonArray = jsonObject.getJSONArray(ss.toString());
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    h.setThumb(jsonArray.getString(0));
                                }
                                list.add(h);
                            }

                        }

                        // When the object holds only a default key, the model still gets an empty
                        // list.
                        appConfigModel.setBanners(list);

                    }
                } else if (s.toString().equals("isTrialAvailable")) {
                    appConfigModel.setIsTrialAvailable(json.getString(s.toString()));
                } else if (s.toString().equals("isOfferAvailable")) {
                    appConfigModel.setIsOfferAvailable(json.getString(s.toString()));
                } else if (s.toString().equals("ver")) {
                    appConfigModel.setVer(json.getString(s.toString()));
                } else if (s.toString().equals("ver_msg")) {
                    appConfigModel.setVer_msg(json.getString(s.toString()));
                } else if (s.toString().equals("isGoldOfferAvailable")) {
                    appConfigModel.setIsGoldOfferAvailable(json.getString(s.toString()));
                } else if (s.toString().equals("home_screen")) {
                    JSONObject jsonObject = json.getJSONObject(s.toString());
                    if (jsonObject != null) {
                        ArrayList<AppConfigModel.HomeText> homeTexts = new ArrayList<>();
                        Iterator<String> localKey = jsonObject.keys();
                        // One HomeText gathers both fields, so the list always has exactly one
                        // entry; a missing title or type just leaves that field unset.
                        AppConfigModel.HomeText h = appConfigModel.new HomeText();
                        while (localKey.hasNext()) {
                            String ss = localKey.next();
                            if (ss.toString().equalsIgnoreCase("title")) {
                                h.setTitle(jsonObject.getString(ss.toString()));
                            } else if (ss.toString().equalsIgnoreCase("type")) {
                                h.setType(jsonObject.getString(ss.toString()));
                            }
                        }
                        homeTexts.add(h);
                        appConfigModel.setHomeTexts(homeTexts);
                    }
                } else if (s.toString().equals("issue_screen")) {
                    JSONObject jsonObject = json.getJSONObject(s.toString());
                    if (jsonObject != null) {
                        ArrayList<AppConfigModel.IssueText> issueTexts = new ArrayList<>();
                        Iterator<String> localKey = jsonObject.keys();
                        // Same single-entry pattern as home_screen: title and type, matched
                        // ignoring case, fill one IssueText.
                        AppConfigModel.IssueText h = appConfigModel.new IssueText();
                        while (localKey.hasNext()) {
                            String ss = localKey.next();
                            if (ss.toString().equalsIgnoreCase("title")) {
                                h.setTitle(jsonObject.getString(ss.toString()));
                            } else if (ss.toString().equalsIgnoreCase("type")) {
                                h.setType(jsonObject.getString(ss.toString()));
                            }
                        }
                        issueTexts.add(h);
                        appConfigModel.setIssueTexts(issueTexts);
                    }
                }
            }

            // Reached only if every key parsed; a value of the wrong JSON type, such as a string
            // where an object is expected, jumps to the catch blocks instead.
            return appConfigModel;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers must check for null, which stands for any parse failure.
        return null;
    }

    public AppConfigModel parseConfig(String jsonData) {
        return parseAppConfig(jsonData);
    }
}
