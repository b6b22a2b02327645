// Stand-in for the RongCloud IM SDK's image message (io.rong.message.ImageMessage), wire name
// "RC:ImgMsg", JSON {"thumbUri", "imageUri", "extra", "user"}. The local file is only on the
// sending device; the client sets the remote uri when it sends the image.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends JsonContent {
    private Uri thumbUri;
    private Uri localUri;
    private Uri remoteUri;

    protected ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        decode(data);
    }

    protected ImageMessage(Parcel in) {
        readParcel(in);
        String local = ParcelUtils.readFromParcel(in);
        localUri = local == null ? null : Uri.parse(local);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeToParcel(dest, localUri == null ? null : localUri.toString());
    }

    public static ImageMessage obtain(Uri thumbUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumbUri = thumbUri;
        message.localUri = localUri;
        return message;
    }

    public Uri getThumUri() {
        return thumbUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        // Unlike the RongCloud SDK, which sends the thumbnail image itself base64-encoded under
        // "content", this stub writes only the thumbnail's uri under "thumbUri".
        if (thumbUri != null) {
            json.put("thumbUri", thumbUri.toString());
        }
        if (remoteUri != null) {
            json.put("imageUri", remoteUri.toString());
        }
    }

    @Override
    void read(JSONObject json) {
        String thumb = opt(json, "thumbUri");
        thumbUri = thumb == null ? null : Uri.parse(thumb);
        String remote = opt(json, "imageUri");
        remoteUri = remote == null ? null : Uri.parse(remote);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
