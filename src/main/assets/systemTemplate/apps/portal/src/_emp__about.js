/* The about page of the portal application (about.html in its compiled, script form). */
Emp.page.setId('_body_about');
Emp.page.add(new Emp.Nav({title: '关于', enableLeft: 'true'}));
var body = Emp.page.add(new Emp.Panel({layout: 'VBox', width: '100%', weight: '1', hAlign: 'center', paddingTop: '24'}));
body.add(new Emp.Label({value: '移动办公客户端', fontSize: '20', color: '#333333'}));
var version = body.add(new Emp.Label({value: '', fontSize: '14', color: '#666666', marginTop: '12'}));
var from = body.add(new Emp.Label({value: '', fontSize: '14', color: '#666666', marginTop: '12'}));
var config = Emp.clientConfig();
version.props.value = '版本 ' + (config ? config.clientversion : '');

/* The page parameters arrive as {"data": the text the caller passed}. */
Emp.page.onLoad = function (p) {
    var params = EmpUtils.parse(p && p.data);
    from.setValue('来自' + (params && params.from ? params.from : '未知页面'));
};
Emp.page.render();
