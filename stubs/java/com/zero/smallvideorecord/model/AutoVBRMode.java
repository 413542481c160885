/* Stand-in for the small-video-record library's bitrate mode (a native FFmpeg module, not to be had here). */
package com.zero.smallvideorecord.model;

public class AutoVBRMode {
}
