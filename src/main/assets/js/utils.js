/*
 * utils.js: helpers shared by the client's scripts (loaded first by App.loadSysteLibaray, before
 * core.js and class.js). Scripts reach Java only through the global function
 * jstojava(method, arg1, arg2).
 *
 * Class.extend(props) makes a subclass whose "init" runs on construction; inside an overriding
 * method, this._super(...) calls the overridden one.
 */
var EmpUtils = {
    /** JSON text of a value (strings pass through). */
    toText: function (v) {
        if (v === undefined || v === null) {
            return "";
        }
        return typeof v === "string" ? v : JSON.stringify(v);
    },
    /** Parses JSON text; text that is not JSON comes back as it is. */
    parse: function (text) {
        if (text === undefined || text === null || text === "") {
            return text;
        }
        try {
            return JSON.parse(String(text));
        } catch (e) {
            return String(text);
        }
    },
    /** Copies the own properties of each source into target. */
    extend: function (target) {
        for (var i = 1; i < arguments.length; i++) {
            var s = arguments[i];
            if (s) {
                for (var k in s) {
                    if (Object.prototype.hasOwnProperty.call(s, k)) {
                        target[k] = s[k];
                    }
                }
            }
        }
        return target;
    },
    log: function (msg) {
        jstojava("log", String(msg), "");
    }
};

(function (global) {
    function Class() {
    }

    function wrap(name, fn, superFn) {
        return function () {
            var saved = this._super;
            this._super = superFn;
            try {
                return fn.apply(this, arguments);
            } finally {
                this._super = saved;
            }
        };
    }

    Class.extend = function (props) {
        var parent = this.prototype;
        var proto = Object.create(parent);
        for (var name in props) {
            if (typeof props[name] === "function" && typeof parent[name] === "function") {
                proto[name] = wrap(name, props[name], parent[name]);
            } else {
                proto[name] = props[name];
            }
        }
        function Sub() {
            if (typeof this.init === "function") {
                this.init.apply(this, arguments);
            }
        }
        Sub.prototype = proto;
        proto.constructor = Sub;
        Sub.extend = Class.extend;
        return Sub;
    };
    global.Class = Class;
})(this);
