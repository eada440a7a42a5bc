/*
 * Keeps the saved name/password list, most recent first. It is stored as Gson JSON, encrypted with
 * DesCipher, in a cache file. init builds the single instance, and getInstance returns null until
 * init has run. Every add or remove rewrites the whole file.
 */
package com.hy.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.hy.mid.MidCache;
import com.hy.mid.MidLog;
import com.hy.mid.MidUtils;
import com.google.gson.Gson;
import com.hy.sdk.util.DesCipher;

import java.util.ArrayList;
import java.util.List;

public class HYUser {
  private static HYUser instance = null;

  public static HYUser getInstance() {
    return instance;
  }

  public static void init(Context context) {
	synchronized(HYUser.class) {
	  instance = new HYUser(context);
	}
  }

  public static class UserItem {
    public String name;
    public String password;

    public UserItem(String name, String password) {
      this.name = name;
      this.password = password;
    }
  }

  public static class UserList {
    public List<UserItem> allItems = new ArrayList<UserItem>();

    public int getSize() {
      return allItems.size();
    }

    public UserItem getItem(int i) {
      return allItems.get(i);
    }

    /**
     * Allows only one entry per name and moves it to the front; e.g. [a, b] plus b gives [b, a].
     */
    public void addItem(UserItem item) {
      removeItem(item.name);
      allItems.add(0, item);
    }

    public void removeItem(String name) {
      for(int i = 0; i < allItems.size(); ++i) {
        // Stops at the first match, which is enough because addItem keeps names unique.
        if(allItems.get(i).name.equals(name)) {
          allItems.remove(i);
          break;
        }
      }
    }
  }

  private String filePath;
  private UserList userList;

  public HYUser(Context context) {
    // The file name includes HY_VERSION, so a different version reads a separate list.
    filePath = MidUtils.getCachePath(context) + "/user" + MidCache.HY_VERSION;
    MidLog.dumpD("user: " + filePath);

    userList = new UserList();

    // Any read, decrypt or parse failure leaves the empty list created above.
    try {
      String value = MidUtils.readFile(filePath);
      MidLog.dumpD("value: " + value);
      
      if(!TextUtils.isEmpty(value)) {
        DesCipher cipher = new DesCipher();
        String text = cipher.decryptString(value);
        Gson gson = new Gson();
        userList = gson.fromJson(text, UserList.class);
      }
    }
    catch(Exception e) {
    	MidLog.dumpR(e.getMessage());
    	e.printStackTrace();
    }
  }

  public UserItem getFirstUserItem() {
    if(userList.getSize() == 0) {
      // Returns an unsaved placeholder instead of null when nothing is stored.
      return new UserItem("", "");
    }

    return userList.getItem(0);
  }

  public List<UserItem> getAllUserItem() {
    // Returns the live list; changes made through it are not saved until the next add or remove.
    return userList.allItems;
  }

  public void removeUserItem(String name) {
    userList.removeItem(name);
    saveUsers();
  }

  public void addUserItem(UserItem item) {
    // Entries with an empty name or password are neither added nor saved.
    if(TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.password)) {
      return;
    }

    userList.addItem(item);
    saveUsers();
  }

  private void saveUsers() {
    try {
      Gson gson = new Gson();
      String text = gson.toJson(userList);
      DesCipher cipher = new DesCipher();
      String value = cipher.encryptString(text);
      MidUtils.writeFile(filePath, value);
    }
    catch(Exception e) {
    	e.printStackTrace();
    }
  }
}
