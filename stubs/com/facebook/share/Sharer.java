// Stand-in for the Facebook SDK's Sharer (Facebook's share service can't be had here).
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
