// Stand-in for the Umeng update SDK: update details (empty, there is no update server).
package com.umeng.update;

public class UpdateResponse {
}
