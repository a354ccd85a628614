/*
 * Empty handle type passed to URLListner callbacks; OkClient wraps its OkHttp Call in one.
 */
package cn.valratia.main.homepage.tabcontent.data;

public abstract class IHttpRequest {

}
