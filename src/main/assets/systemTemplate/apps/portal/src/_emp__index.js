/* The entry page of the portal application (index.html in its compiled, script form). */
Emp.page.setId('_body_index');
var nav = new Emp.Nav({title: '移动办公', enableLeft: 'false'});
Emp.page.add(nav);

var body = new Emp.Panel({layout: 'VBox', width: '100%', weight: '1', hAlign: 'center', paddingTop: '24'});
var welcome = body.add(new Emp.Label({value: '欢迎使用移动办公客户端', fontSize: '20', color: '#333333'}));
var server = body.add(new Emp.Label({value: '', fontSize: '14', color: '#666666', marginTop: '12'}));
var status = body.add(new Emp.Label({value: '点击下方按钮检查本设备', fontSize: '14', color: '#666666', marginTop: '12'}));
var check = body.add(new Emp.Button({value: '检查本设备', width: '200', height: '44', marginTop: '24'}));
var about = body.add(new Emp.Button({value: '关于', width: '200', height: '44', marginTop: '12'}));
Emp.page.add(body);

var config = Emp.clientConfig();
server.props.value = '服务器：' + (config && config.appServerAddress ? config.appServerAddress + ':' + config.appServerPort : '未配置');

/* The server answers whether this device is blacklisted (serverBridge -> /mobile/device). */
Emp.on('deviceCheck', function (inBlacklist) {
    status.setValue(inBlacklist ? '本设备已被停用' : '本设备可以使用');
});
check.addEvent('onClick', function () {
    status.setValue('正在检查...');
    Emp.bridge('serverBridge', 'checkInBlacklist', {backId: 'deviceCheck'});
});

about.addEvent('onClick', function () {
    Emp.page.goTo('/about.html', {from: '首页'});
});

Emp.page.onLoad = function () {
    EmpUtils.log('index loaded');
};
Emp.page.render();
