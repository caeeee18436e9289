package ixrano.platform6.core.dao.hibernate;

public class CommonHibernateDao2 {
}
