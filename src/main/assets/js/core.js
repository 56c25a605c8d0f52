/*
 * core.js: the page framework of the client (window "Emp", shortcut "$M"): events, the page,
 * the bridges and the widget base class; class.js adds the widgets.
 * A page script builds widgets (Emp.Panel, Emp.Label, Emp.Button, Emp.Image, Emp.Input, Emp.Nav),
 * adds them to Emp.page and calls Emp.page.render(): the widget tree goes to Java as one JSON
 * model ({modelId, content: {constructionInfo: {model}, ...properties}, children}) through
 * jstojava("createPage"). Java answers events with Emp.callback(modelId + eventName, args).
 */
var Emp = Emp || {};
(function (Emp) {
    var seq = 0;
    var callbacks = {};

    /** Called by Java (EventManager.callBack) for every event. */
    Emp.callback = function (name, args) {
        var f = callbacks[name];
        if (typeof f === "function") {
            // events come with a list of arguments, page loads with one object
            return f.apply(null, args instanceof Array ? args : [args]);
        }
        return undefined;
    };
    Emp.on = function (name, fn) {
        callbacks[name] = fn;
    };

    Emp.Widget = Class.extend({
        init: function (model, props) {
            this.model = model;
            this.props = EmpUtils.extend({}, props || {});
            this.id = this.props.id || ("_w" + (++seq));
            delete this.props.id;
            this.children = [];
            this.events = [];
        },
        add: function (child) {
            this.children.push(child);
            return child;
        },
        /** fn runs when the native widget fires the event (onClick, onChange ...). */
        addEvent: function (name, fn) {
            if (this.events.indexOf(name) < 0) {
                this.events.push(name);
            }
            Emp.on(this.id + name, fn);
            if (this.created) {
                this.call("addEvent", name);
            }
            return this;
        },
        toModel: function () {
            var content = {constructionInfo: {model: this.model}};
            for (var k in this.props) {
                content[k] = EmpUtils.toText(this.props[k]);
            }
            if (this.events.length) {
                content.events = JSON.stringify(this.events);
            }
            var kids = [];
            for (var i = 0; i < this.children.length; i++) {
                kids.push(this.children[i].toModel());
            }
            return {modelId: this.id, content: content, children: kids};
        },
        markCreated: function () {
            this.created = true;
            for (var i = 0; i < this.children.length; i++) {
                this.children[i].markCreated();
            }
        },
        /** Calls a method of the native model (with no argument when value is left out); its answer comes back as text. */
        call: function (method, value) {
            return jstojava("fireModelMethod", this.id, JSON.stringify({method: method, value: value === undefined ? undefined : EmpUtils.toText(value)}));
        },
        setValue: function (v) {
            this.props.value = v;
            if (this.created) {
                this.call("setValue", v);
            }
        },
        getValue: function () {
            return this.created ? this.call("getValue") : this.props.value;
        }
    });

    Emp.page = {
        id: "_body",
        children: [],
        onLoad: null,
        setId: function (id) {
            this.id = id;
        },
        add: function (w) {
            this.children.push(w);
            return w;
        },
        root: function () {
            var root = new Emp.Panel({id: this.id, layout: "VBox", width: "100%", height: "100%", backgroundColor: "#F5F5F5"});
            root.children = this.children;
            return root;
        },
        /** Sends the page to Java, which builds and shows the native widgets. */
        render: function () {
            var root = this.root();
            jstojava("createPage", JSON.stringify(root.toModel()), "");
            root.markCreated();
        },
        goBack: function (data) {
            jstojava("goBack", EmpUtils.toText(data || {}), "");
        },
        goTo: function (url, params) {
            jstojava("goTo", JSON.stringify({url: url, params: params || {}}), "");
        }
    };

    /** Abilities of the client: bridges by name (see EmpBridgeManager). */
    Emp.bridge = function (bridgeName, method, value) {
        var r = jstojava("fireBridgeMethod", bridgeName, JSON.stringify({method: method, value: value || {}}));
        return EmpUtils.parse(r);
    };
    Emp.alert = function (msg) {
        jstojava("alert", String(msg), "");
    };
    Emp.toast = function (msg) {
        jstojava("toast", String(msg), "");
    };
    Emp.clientConfig = function () {
        return EmpUtils.parse(jstojava("getClientConfig", "", ""));
    };

    /** Page parameters arrive with the load event. */
    Emp.on("1onLoad", function (p) {
        if (typeof Emp.page.onLoad === "function") {
            Emp.page.onLoad(p);
        }
    });
    Emp.on("1onBack", function (p) {
        if (typeof Emp.page.onBack === "function") {
            Emp.page.onBack(p);
        }
    });
})(Emp);
var $M = Emp;
