/*
 * Picks the JCsp variant from the settings. In MPJ cluster mode, cluster id 0 gets the master and
 * any other id a slave. Without cluster mode it gets a plain JCsp, and other cluster types throw.
 */
package es.selbezo.eett.jcsp;

import es.selbezo.eett.jcsp.cluster.JCspClusterMasterMpj;
import es.selbezo.eett.jcsp.cluster.JCspClusterSlaveMpj;

public class JCspFactory {

	public static JCsp getJCsp(Setting setting) {
		JCsp res;
		if (setting.isClusterMode()){
			switch (setting.getClusterType()) {
			case MPJ:
				if (setting.getIdCluster() == 0) {
					res = new JCspClusterMasterMpj (setting);
				} else {
					res = new JCspClusterSlaveMpj (setting);
				}
				break;

			default:
				throw new IllegalArgumentException ("Tipo de cluster no soportado");
			}
		} else {
			res = new JCsp (setting);
		}

		return res;
	}
}
