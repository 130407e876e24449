/*
 * Declares the parameter, header and send calls a request type offers.
 */
package com.elmeza.max.cleaner.max.net;

import java.util.HashMap;

public interface RequestInterface {
    void setParam(HashMap<String, String> params);
    void setHeader(HashMap<String, String> header);
    void send();
}
