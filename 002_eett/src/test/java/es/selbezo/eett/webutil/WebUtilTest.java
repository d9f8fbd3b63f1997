/*
 * Checks the request and session helpers of URLUtil, DeployUtil and ParamUtil. Dynamic proxies
 * backed by two maps play the HttpServletRequest and HttpSession, so every value the helpers read
 * or store can be set and inspected directly.
 */
package es.selbezo.eett.webutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class WebUtilTest {

	/**
	 * attributes backs the session and parameters backs the request; JUnit builds a new instance
	 * per test, so each test starts with both empty.
	 */
	final Map<String, Object> attributes = new HashMap<String, Object>();
	final Map<String, String[]> parameters = new HashMap<String, String[]>();

	/**
	 * setAttribute stores into the map; every other session call is answered as getAttribute of
	 * its first argument.
	 */
	final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpSession.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("setAttribute")) {
						return attributes.put((String) args[0], args[1]);
					}
					return attributes.get(args[0]);
				}
			});

	/**
	 * getSession and getParameterMap return the shared objects; any other call is treated as
	 * getParameter and gives the first value of its first argument, or null.
	 */
	final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("getSession")) {
						return session;
					}
					if (method.getName().equals("getParameterMap")) {
						return parameters;
					}
					String[] value = parameters.get(args[0]);
					return value == null ? null : value[0];
				}
			});

	@Test
	public void deployValuesGoFromTheRequestToTheSession() {
		parameters.put("paramDeploy2", new String[] { "[Sexo].[Hombres]" });
		parameters.put("deploy1", new String[] { "x" });
		parameters.put("deploy2", new String[] { "y" });
		parameters.put("deployX", new String[] { "z" });
		// Deploy 1 has no paramDeploy1, so it takes the default given here; deploy 2 takes the
		// request's paramDeploy2.
		URLUtil.setDeployfromParam(request, "[Sexo].[Total]", "1");
		URLUtil.setDeployfromParam(request, "[Sexo].[Total]", "2");
		assertEquals("[Sexo].[Total]", URLUtil.getStrDesglose(request, "1"));
		assertEquals("[Sexo].[Hombres]", URLUtil.getStrDesglose(request, "2"));
		// Only numbered deploy parameters count: deploy1 and deploy2 make 2, while deployX is not
		// counted.
		assertEquals(2, URLUtil.getDeployCount(request));
		assertEquals("paramDeploy3={0}", URLUtil.getParamDeployName("3"));

		assertNull(DeployUtil.getDeployTitleName(request, "1"));
		// A null title is stored as the marker USACAPTION, which differs from the null of a title
		// never set.
		DeployUtil.setDeployTitleName(request, null, "1");
		DeployUtil.setDeployTitleName(request, "Renta", "2");
		assertEquals("USACAPTION", DeployUtil.getDeployTitleName(request, "1"));
		assertEquals("Renta", DeployUtil.getDeployTitleName(request, "2"));
	}

	@Test
	public void namesComeFromDimensionMembers() {
		// The name is the last bracketed part; null gives an empty string.
		assertEquals("Hombres", DeployUtil.getNamefromDim("[Sexo].[Total].[Hombres]"));
		assertEquals("", DeployUtil.getNamefromDim(null));
		assertEquals("2007", DeployUtil.getDimName("[Año].[2007].[Enero]"));
		// levels named Total are skipped
		assertEquals("2007", DeployUtil.getDimName("[Año].[2007].[Total].[Enero]"));
		assertEquals("Total", DeployUtil.getDimName("[Total].[Total].[Enero]"));
	}

	@Test
	public void parametersAreAddedToAndRemovedFromAURL() {
		// The named parameter goes with its & separator, and an absent name leaves the URL
		// unchanged; removing the first one leaves ? before the next.
		assertEquals("home.jsp?a=1&c=3", ParamUtil.removeParam("home.jsp?a=1&b=2&c=3", "b"));
		assertEquals("home.jsp?a=1", ParamUtil.removeParam("home.jsp?a=1&b=2", "b"));
		assertEquals("home.jsp?a=1", ParamUtil.removeParam("home.jsp?a=1", "b"));
		assertEquals("home.jsp?b=2", ParamUtil.removeParam("home.jsp?a=1&b=2", "a"));
		assertEquals("home.jsp?a=1&b=2", ParamUtil.addParam("home.jsp?a=1", "2", "b"));
		// A null value adds nothing to the URL.
		assertEquals("home.jsp?a=1", ParamUtil.addParam("home.jsp?a=1", null, "b"));
		// The text after the colon and space is replaced, and the label is kept.
		assertEquals("Año: 2007", ParamUtil.getParamName("Año: Total", "2007"));
		// The last colon-separated part is dropped.
		assertEquals("a:b", ParamUtil.borraAnterior("a:b:c"));
	}
}
