/*
 * Maps the Kerberos realm type to its configuration interface, its implementation class and its
 * description text; each method returns a fixed value and keeps no state.
 */
package com.tibco.ep.security.realm.kerberos;

import com.tibco.ep.security.realm.ConfigManagedRealm;
import com.tibco.ep.security.realm.RealmConfig;
import com.tibco.ep.security.realm.RealmInfoProvider;

public final class KerberosRealmInfoProvider implements RealmInfoProvider
{
    
    @Override
    public Class<? extends RealmConfig> getRealmConfigInterface()
    {
        return KerberosRealmConfig.class;
    }
    
    @Override
    public Class<? extends ConfigManagedRealm> getRealmImplClass()
    {
        return KerberosRealm.class;
    }
    
    @Override
    public String getRealmDescription()
    {
        // This is the same field that KerberosRealm.REALM_DESC copies.
        return KerberosMessageBundle.KERBEROS_REALM_DESC;
    }
    
}
