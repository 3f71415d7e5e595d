/*
 * Persists patch update state for each SDK key in one private `SharedPreferences` file. Update
 * types are stored as ints, and other objects as Java-serialized bytes encoded to Base64 strings.
 * Most keys are a fixed prefix followed by the `sdkKey`. One lazily created instance is shared,
 * and `init(Context)` must run before any read or write, because `sp` is null until then. Save
 * methods write entries, getters read them back with an unchecked cast, and clear methods
 * overwrite entries with a serialized null or 0.
 */
package patch.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.oplus.nearx.mivavik.sdk.task.params.CancelConfigParams;
import com.oplus.nearx.mivavik.sdk.task.params.DownloadConfigParams;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.TaldaLorContent;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.RegisterIdInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PatchStorage {
  private static final String SP_FILENAME = "patch_download_status";
  private static final String SP_ACTION_NAME = "SPDataManager";
  private static final String SP_UPDATE_TYPE_KEY = "patch_update_type_key";
  private static final String SP_UPDATE_PARAMS_VALUE = "patch_update_params";
  private static final String SP_UPDATE_OPCONTENT = "do_save_op_msg_key_";
  private static final String SP_UNOPSTATUS_MSG = "do_unobj_op_msg_key_";
  private static final String SP_REGID_INFO = "do_save_regid_info_key";
  private static final String SP_TALDALOR_MSG_KEY = "taldalor_update_delay_info";
  /**
   * Same string as `SP_UPDATE_TYPE_KEY`, so `clearPatchUpdate` resets the entry that
   * `saveDownloadConfig` writes and `getUpdateType` reads.
   */
  private static final String SP_PATCH_UPDATE_TYPE_KEY = "patch_update_type_key";

  /**
   * Null until `init` runs.
   */
  private SharedPreferences sp;
  private String prefsName = SP_FILENAME;

  private static PatchStorage instance;

  /**
   * Creation happens under the class lock, so concurrent first calls still produce one instance.
   */
  public static PatchStorage getInstance() {
    synchronized (PatchStorage.class) {
      if (instance == null) {
        instance = new PatchStorage();
      }
    }
    return instance;
  }

  /**
   * Clears the unobj message, delay info and pending update for one key; saved op messages and
   * register id info are left in place.
   */
  public void clearCachedState(String sdkKey){
    clearUnobjOpMsg(sdkKey);
    clearTaldalorDelayInfo(sdkKey);
    clearPatchUpdate(sdkKey);
  }

  public void clearTaldalorDelayInfo(String sdkKey){
    // Stores a serialized null instead of removing the key, so `contains` stays true and
    // `readSerialized` later returns that null.
    getInstance().putObject(SP_TALDALOR_MSG_KEY + sdkKey, null);
}

  public void clearPatchUpdate(String sdkKey){
    // 0 is the value the getters treat as no pending update.
    putInt(SP_PATCH_UPDATE_TYPE_KEY + sdkKey, 0);
    putObject(SP_UPDATE_PARAMS_VALUE + sdkKey, null);
  }

  public void clearUnobjOpMsg(String sdkKey){
    getInstance().putObject(SP_UNOPSTATUS_MSG + sdkKey, null);
  }

  public CancelConfigParams getCancelConfig() {
    // Reads the bare keys with no `sdkKey` suffix, so it only sees entries stored under exactly
    // these names.
    int updateType = getInt(SP_UPDATE_TYPE_KEY, 0);
    if (updateType != 0) {
      CancelConfigParams cancelConfigParams =
          readSerialized(SP_UPDATE_PARAMS_VALUE, CancelConfigParams.class);
      if (cancelConfigParams != null) {
        // The stored int replaces whatever update type the deserialized params carried.
        cancelConfigParams.setUpdateType(updateType);
      }
      return cancelConfigParams;
    }
    return null;
  }

  public TaldaLorContent getSavedOpMsg(String sdkKey) {
    if (!TextUtils.isEmpty(sdkKey)) {
      TaldaLorContent opMsg =
          getInstance().readSerialized(SP_UPDATE_OPCONTENT + sdkKey, TaldaLorContent.class);
      return opMsg;
    }
    return null;
  }

  public TaldaLorContent getDelayInfo(String sdkKey) {
    if (!TextUtils.isEmpty(sdkKey)) {
      TaldaLorContent delayInfo =
          getInstance().readSerialized(SP_TALDALOR_MSG_KEY + sdkKey, TaldaLorContent.class);
      return delayInfo;
    }
    return null;
  }

  /**
   * Reads the same key as `getSavedOpMsg`, so it returns the same result.
   */
  public TaldaLorContent getSavedOpMsgByKey(String sdkKey) {
    if (!TextUtils.isEmpty(sdkKey)) {
      TaldaLorContent opMsg =
          getInstance().readSerialized(SP_UPDATE_OPCONTENT + sdkKey, TaldaLorContent.class);
      return opMsg;
    }
    return null;
  }

  /**
   * SP读序列化数据
   */
  public <T> T readSerialized(String key, Class<T> cls) {
    // A missing key returns null. A present key is Base64-decoded, deserialized and cast without a
    // check, so a stored object of another type fails with `ClassCastException` at the caller's
    // assignment, not here.
    if (sp.contains(key)) {
      String productBase64 = sp.getString(key, null);
      byte[] base64Bytes = Base64.decode(productBase64, Base64.DEFAULT);
      ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
      ObjectInputStream ois = null;
      try {
        ois = new ObjectInputStream(bais);
        Object obj = ois.readObject();
        return (T) obj;
      } catch (StreamCorruptedException e5) {
        Log.e(SP_ACTION_NAME, e5.toString());
      } catch (IOException e1) {
        Log.e(SP_ACTION_NAME, e1.toString());
      } catch (ClassNotFoundException e6) {
        Log.e(SP_ACTION_NAME, e6.toString());
      } finally {
        // Runs after the successful return as well, so both streams are always closed.
        try {
          bais.close();
          if (ois != null) {
            ois.close();
          }
        } catch (IOException e) {
          Log.e(SP_ACTION_NAME, e.toString());
        }
      }
    }

    return null;
  }

  public DownloadConfigParams getDownloadConfig(String sdkKey) {
    // Example: `sdkKey` "abc" reads `patch_update_type_keyabc`. A value of 0 returns null without
    // reading the params.
    int updateType = getInt(SP_UPDATE_TYPE_KEY + sdkKey, 0);
    if (updateType != 0) {
      DownloadConfigParams downloadConfig =
          readSerialized(SP_UPDATE_PARAMS_VALUE + sdkKey, DownloadConfigParams.class);
      if (downloadConfig != null) {
        downloadConfig.setUpdateType(updateType);
      }
      return downloadConfig;
    }
    return null;
  }

  public TaldaLorContent getUnobjOpMsg(String sdkKey) {
    if (!TextUtils.isEmpty(sdkKey)) {
      TaldaLorContent unObjOpMsg =
          getInstance().readSerialized(SP_UNOPSTATUS_MSG + sdkKey, TaldaLorContent.class);
      return unObjOpMsg;
    }
    return null;
  }

  public int getUpdateType(String sdkKey) {
    return getInt(SP_UPDATE_TYPE_KEY + sdkKey, 0);
  }

  /**
   * An empty or null key throws instead of returning null, unlike the other getters.
   */
  public RegisterIdInfo getRegisterIdInfo(String sdkKey) {
    if (!TextUtils.isEmpty(sdkKey)) {
      RegisterIdInfo registerIdInfo =
          getInstance().readSerialized(SP_REGID_INFO + sdkKey, RegisterIdInfo.class);
      return registerIdInfo;
    }
    throw new IllegalStateException(
        "saveRegisterIdInfo sdkKey can not be null, get reginfo failure !");
  }

  public int getInt(String key, int defValue) {
    return sp.getInt(key, defValue);
  }

  /**
   * Calling it again replaces `sp` with the preferences file for the new context.
   */
  public void init(Context context) {
    sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
  }

  public void saveOpMsg(String sdkKey, TaldaLorContent opMsg) {
    if (opMsg != null && !TextUtils.isEmpty(sdkKey)) {
      getInstance().putObject(SP_UPDATE_OPCONTENT + sdkKey, opMsg);
    }
  }

  /**
   * The key suffix comes from the message's own SDK key, not from a separate parameter.
   */
  public void saveDelayInfo(TaldaLorContent opMsg) {
    if (opMsg != null && !TextUtils.isEmpty(opMsg.getSdkKey())) {
      getInstance().putObject(SP_TALDALOR_MSG_KEY + opMsg.getSdkKey(), opMsg);
    }
  }

  /**
   * Writes the same key as `saveOpMsg`.
   */
  public void saveOpMsgForKey(String sdkKey, TaldaLorContent opMsg) {
    if (opMsg != null && !TextUtils.isEmpty(sdkKey)) {
      getInstance().putObject(SP_UPDATE_OPCONTENT + sdkKey, opMsg);
    }
  }

  public void saveDownloadConfig(int upDateType, DownloadConfigParams downloadConfigParams) {
    // `downloadConfigParams` must not be null; its SDK key forms both keys. The int is written
    // with `apply`, asynchronously, while the object is written with `commit`.
    putInt(SP_UPDATE_TYPE_KEY + downloadConfigParams.getSdkKey(), upDateType);
    putObject(SP_UPDATE_PARAMS_VALUE + downloadConfigParams.getSdkKey(), downloadConfigParams);
  }

  public void saveRegisterId(String sdkKey, RegisterIdInfo registerIdInfo) {
    if (!TextUtils.isEmpty(sdkKey)) {
      // A null `registerIdInfo` is stored as a serialized null.
      getInstance().putObject(SP_REGID_INFO + sdkKey, registerIdInfo);
    } else {
      throw new IllegalStateException(
          "saveRegisterIdInfo sdkKey can not be null, save reginfo failure !");
    }
  }

  /**
   * SP保存序列化数据
   */
  public void putObject(String key, Object obj) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = null;
    try {
      oos = new ObjectOutputStream(baos);
      // A null `obj` is written as a null reference, which reads back as null.
      oos.writeObject(obj);
      String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

      SharedPreferences.Editor editor = sp.edit();
      editor.putString(key, productBase64);
      // `commit` writes to disk synchronously before returning.
      editor.commit();
    } catch (IOException e) {
      // On failure nothing is stored, and the error is only printed.
      e.printStackTrace();
    } finally {
      try {
        baos.close();
        if (oos != null) {
          oos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public void putInt(String key, int value) {
    sp.edit().putInt(key, value).apply();
  }
}
