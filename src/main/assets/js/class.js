/*
 * class.js: the widgets of the page framework (core.js), one per native model of ModelFactory.
 */
(function (Emp) {
    Emp.Panel = Emp.Widget.extend({
        init: function (props) {
            this._super("NativePanel", props);
        }
    });
    Emp.Label = Emp.Widget.extend({
        init: function (props) {
            this._super("NativeLabel", props);
        }
    });
    Emp.Button = Emp.Widget.extend({
        init: function (props) {
            this._super("NativeButton", props);
        }
    });
    Emp.Image = Emp.Widget.extend({
        init: function (props) {
            this._super("NativeImage", props);
        }
    });
    Emp.Input = Emp.Widget.extend({
        init: function (props) {
            this._super("NativeInputText", props);
        }
    });

    /** Title bar: a row with an optional back label on the left and the title. */
    Emp.Nav = Emp.Panel.extend({
        init: function (props) {
            var p = props || {};
            this._super({
                id: p.id, layout: "HBox", width: "100%", height: p.height || "48",
                vAlign: "middle", backgroundColor: p.backgroundColor || "#2F6FDE"
            });
            if (String(p.enableLeft) === "true") {
                var back = this.add(new Emp.Label({value: "<", width: "40", color: "#FFFFFF", fontSize: "20", hAlign: "center"}));
                back.addEvent("onClick", function () {
                    Emp.page.goBack();
                });
            }
            this.title = this.add(new Emp.Label({value: p.title || "", color: "#FFFFFF", fontSize: "18", weight: "1", hAlign: "center"}));
        }
    });

})(Emp);
