package ixrano.platform6.core.dao.hibernate;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.hibernate.query.QueryParameter;
import org.hibernate.type.AbstractStandardBasicType;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import java.io.Serializable;
import java.util.function.Function;

// Generic Hibernate DAO: saves entities and runs HQL updates/deletes. Inside a Spring-managed
// transaction it works in that transaction's session; otherwise each call runs in its own session
// and transaction (callers also run on worker threads, outside any transaction).
@Repository
public class CommonHibernateDao2 {

    @Autowired
    private SessionFactory sessionFactory;

    public Serializable save(final Object entity) {
        return execute(session -> session.save(entity));
    }

    // Runs an HQL update or delete whose '?' placeholders take values in order; answers the row count.
    public int bulkUpdate(final String hql, final Object[] values) {
        return execute(session -> {
            Query<?> query = session.createQuery(numberPlaceholders(hql));
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    bind(query, i + 1, values[i]);
                }
            }
            return query.executeUpdate();
        });
    }

    private <R> R execute(Function<Session, R> work) {
        if (TransactionSynchronizationManager.isActualTransactionActive()
                && TransactionSynchronizationManager.hasResource(sessionFactory)) {
            return work.apply(sessionFactory.getCurrentSession());
        }
        Session session = sessionFactory.openSession();
        Transaction transaction = null;
        try {
            transaction = session.beginTransaction();
            R result = work.apply(session);
            transaction.commit();
            return result;
        } catch (RuntimeException e) {
            if (transaction != null && transaction.isActive()) {
                transaction.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
    }

    // Binds a value, turning a String into the type the HQL expects there (e.g. a numeric id).
    private static void bind(Query<?> query, int position, Object value) {
        if (value instanceof String) {
            QueryParameter<?> parameter = query.getParameterMetadata().getQueryParameter(position);
            Type expected = parameter == null ? null : parameter.getHibernateType();
            if (expected instanceof AbstractStandardBasicType && !String.class.equals(expected.getReturnedClass())
                    && !((String) value).isEmpty()) {
                Object converted = ((AbstractStandardBasicType<?>) expected).fromString((String) value);
                query.setParameter(position, converted);
                return;
            }
        }
        query.setParameter(position, value);
    }

    // Hibernate 5.3+ no longer accepts JDBC-style '?' in HQL: number them ?1, ?2, ... (outside quotes).
    static String numberPlaceholders(String hql) {
        StringBuilder out = new StringBuilder(hql.length() + 8);
        boolean quoted = false;
        int position = 0;
        for (int i = 0; i < hql.length(); i++) {
            char c = hql.charAt(i);
            out.append(c);
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == '?' && !quoted
                    && (i + 1 >= hql.length() || !Character.isDigit(hql.charAt(i + 1)))) {
                out.append(++position);
            }
        }
        return out.toString();
    }
}
