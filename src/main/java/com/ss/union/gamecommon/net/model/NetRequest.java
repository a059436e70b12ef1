/*
 * Builds NetRequest values. A Builder collects a URL and parameters, and build, buildGet or
 * buildPost turns them into a request with the chosen method flag; build picks POST.
 * NetRequestBuilder overrides url and param to return its own type, so chained calls keep the
 * subclass and reach addParam.
 */
package com.ss.union.gamecommon.net.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A NetApi request: the URL, its parameters, and whether they go as a GET query or a POST form (the default).
 */
public class NetRequest {

    public final String url;
    public final Map<String, String> params;
    public final boolean post;

    NetRequest(String url, Map<String, String> params, boolean post) {
        this.url = url;
        // The builder's own map is stored, not a copy, so a later param call on the same builder
        // also shows up in requests already built from it.
        this.params = params;
        this.post = post;
    }

    public static class Builder {
        protected String url;
        /**
         * LinkedHashMap keeps parameters in the order they were first added; putting a key again
         * replaces its value but keeps its first position.
         */
        protected final Map<String, String> params = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> values) {
            if (values != null) {
                params.putAll(values);
            }
            return this;
        }

        public Builder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public NetRequest build() {
            return buildPost();
        }

        public NetRequest buildGet() {
            return new NetRequest(url, params, false);
        }

        public NetRequest buildPost() {
            return new NetRequest(url, params, true);
        }
    }

    public static class NetRequestBuilder extends Builder {

        @Override
        public NetRequestBuilder url(String url) {
            super.url(url);
            return this;
        }

        @Override
        public NetRequestBuilder param(String key, String value) {
            super.param(key, value);
            return this;
        }

        /**
         * Same as param, under another name.
         */
        public NetRequestBuilder addParam(String key, String value) {
            return param(key, value);
        }
    }
}
