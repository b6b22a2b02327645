/*
 * Wraps another request body and counts bytes as OkHttp writes them, reporting written bytes,
 * total length and average speed to a listener at most every 200 ms. writeTo puts a CountingSink
 * between the delegate and OkHttp's sink, while content type and length come from the delegate
 * unchanged.
 */
package com.obvanor.hi7.foundation.net;

import android.os.SystemClock;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 包装请求体，写出时报告上传进度
 */
public class ProgressRequestBody extends RequestBody {

    public interface Listener {
        /**
         * @param bytesWritten  已写出字节数
         * @param contentLength 总字节数
         * @param networkSpeed  速度，字节/秒
         */
        void onRequestProgress(long bytesWritten, long contentLength, long networkSpeed);
    }

    /** 两次进度回调的最小间隔，毫秒 */
    private static final long REFRESH_INTERVAL = 200;

    private final RequestBody delegate;
    private Listener listener;

    public ProgressRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long contentLength = contentLength();
        BufferedSink progressSink = Okio.buffer(new CountingSink(sink, contentLength));
        delegate.writeTo(progressSink);
        // The buffer over the counting sink holds the last bytes until flushed; without this they
        // would reach neither the network nor the count.
        progressSink.flush();
    }

    private final class CountingSink extends ForwardingSink {
        private final long contentLength;
        private final long startTime = SystemClock.elapsedRealtime();
        private long bytesWritten = 0;
        /**
         * Starts at 0, so the first write is measured against the clock's full value and is
         * reported.
         */
        private long lastRefreshTime = 0;

        CountingSink(Sink sink, long contentLength) {
            super(sink);
            this.contentLength = contentLength;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            long now = SystemClock.elapsedRealtime();
            // The last chunk is always reported, so a listener sees the upload complete.
            if (listener != null && (now - lastRefreshTime >= REFRESH_INTERVAL || bytesWritten == contentLength)) {
                lastRefreshTime = now;
                // Elapsed time is at least 1 ms to avoid division by zero; 50000 bytes after 250
                // ms gives 50000 * 1000 / 250 = 200000 bytes per second.
                long elapsed = Math.max(1, now - startTime);
                listener.onRequestProgress(bytesWritten, contentLength, bytesWritten * 1000 / elapsed);
            }
        }
    }
}
