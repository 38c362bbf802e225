// Stand-in for the Facebook SDK's GraphResponse (Facebook's Graph service can't be had here); a failed
// request gives the callback a null object.
package com.facebook;

public class GraphResponse {
}
