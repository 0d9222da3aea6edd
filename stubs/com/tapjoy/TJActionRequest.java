// Stand-in for the Tapjoy SDK's action request (see Tapjoy): the stand-in has no placement
// content, so it never makes one.
package com.tapjoy;

public interface TJActionRequest {
}
