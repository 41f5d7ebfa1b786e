package com.dorsario.lock.tslui.utils;

/**
 * 网络工具的实现在 SDK 中（com.dorsario.lock.library.util.NetworkUtils），UI 层沿用同一份。
 */
public class NetworkUtils extends com.dorsario.lock.library.util.NetworkUtils {
}
