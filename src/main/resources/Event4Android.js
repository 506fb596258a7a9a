/* Page monitor injected by com.ixnodor.agent.app.mobile.delegate.CWWebViewClient; posts to the CWWebView bridge (CalledByWebview). */
(function () {
	var bridge = window.ixnodor;
	if (!bridge || window.ixnodorInjected) {
		return;
	}
	window.ixnodorInjected = true;
	function page() {
		return {url: location.href, domain: location.hostname, uri: location.pathname};
	}
	document.addEventListener('click', function (e) {
		var t = e.target;
		while (t && t.tagName !== 'A' && t.tagName !== 'BUTTON') {
			t = t.parentElement;
		}
		if (t) {
			bridge.send(JSON.stringify({payload: {linkText: (t.innerText || '').trim(), linkUrl: t.href || ''}}));
		}
	}, true);
	window.addEventListener('error', function (e) {
		var p = page();
		p.error_list = [{time: Date.now(), url: e.filename || '', msg: e.message || '', line: e.lineno || 0,
			column: e.colno || 0, type: 'error', stack: e.error && e.error.stack ? String(e.error.stack) : ''}];
		bridge.errsend(JSON.stringify({type: 'ixnodor_monitor', payload: p}));
	});
	function timing() {
		var p = page();
		var t = window.performance && performance.timing;
		if (t) {
			p.navigationTiming = {pageTime: Date.now(), navigationStart: t.navigationStart, redirectStart: t.redirectStart,
				redirectEnd: t.redirectEnd, fetchStart: t.fetchStart, domainLookupStart: t.domainLookupStart,
				domainLookupEnd: t.domainLookupEnd, connectStart: t.connectStart, connectEnd: t.connectEnd,
				secureConnectionStart: t.secureConnectionStart, requestStart: t.requestStart, responseStart: t.responseStart,
				resopnseEnd: t.responseEnd, unloadEventStart: t.unloadEventStart, unloadEventEnd: t.unloadEventEnd,
				domLoading: t.domLoading, domInteractive: t.domInteractive, domContentLoadedEventStart: t.domContentLoadedEventStart,
				domContentLoadedEventEnd: t.domContentLoadedEventEnd, domComplete: t.domComplete,
				loadEventStart: t.loadEventStart, loadEventEnd: t.loadEventEnd};
		}
		var list = window.performance && performance.getEntriesByType ? performance.getEntriesByType('resource') : [];
		p.resourceTiming = [];
		for (var i = 0; i < list.length; i++) {
			var r = list[i];
			p.resourceTiming.push({name: r.name, entryType: r.entryType, initiatorType: r.initiatorType,
				startTime: Math.round(r.startTime), duration: Math.round(r.duration), redirectStart: Math.round(r.redirectStart),
				redirectEnd: Math.round(r.redirectEnd), fetchStart: Math.round(r.fetchStart),
				domainLookupStart: Math.round(r.domainLookupStart), domainLookupEnd: Math.round(r.domainLookupEnd),
				connectStart: Math.round(r.connectStart), connectEnd: Math.round(r.connectEnd),
				secureConnectionStart: Math.round(r.secureConnectionStart), resquestStart: Math.round(r.requestStart),
				responseStart: Math.round(r.responseStart), responseEnd: Math.round(r.responseEnd)});
		}
		p.sc_time = Date.now();
		p.sc_width = screen.width;
		p.sc_height = screen.height;
		bridge.ressend(JSON.stringify({type: 'ixnodor_monitor', payload: p}));
	}
	if (document.readyState === 'complete') {
		setTimeout(timing, 0);
	} else {
		window.addEventListener('load', function () {
			setTimeout(timing, 0);
		});
	}
	var open = XMLHttpRequest.prototype.open;
	var sendXhr = XMLHttpRequest.prototype.send;
	XMLHttpRequest.prototype.open = function (method, url, async) {
		this.ixnodor = {eve_type: 'ajax', req_method: method, req_url: String(url), is_asyn: async !== false};
		return open.apply(this, arguments);
	};
	XMLHttpRequest.prototype.send = function (body) {
		var xhr = this;
		var ev = xhr.ixnodor;
		if (ev) {
			ev.req_time = Date.now();
			ev.req_size = body && body.length ? body.length : 0;
			xhr.addEventListener('readystatechange', function () {
				if (xhr.readyState === 2) {
					ev.firstbyte_time = Date.now();
				} else if (xhr.readyState === 4) {
					ev.lastbyte_time = ev.res_time = ev.cb_start_time = Date.now();
					ev.rep_code = xhr.status;
					ev.code_text = xhr.statusText;
					ev.rep_size = xhr.responseText ? xhr.responseText.length : 0;
					ev.timeout = xhr.timeout;
					ev.is_err = xhr.status >= 400 || xhr.status === 0 ? 1 : 0;
					setTimeout(function () {
						ev.cb_end_time = Date.now();
						var p = page();
						p.events = [ev];
						bridge.ajaxsend(JSON.stringify({type: 'ixnodor_monitor_ajax', payload: p}));
					}, 0);
				}
			});
		}
		return sendXhr.apply(this, arguments);
	};
})();
