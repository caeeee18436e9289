/*
 * Exercises BpmActorSelectorServiceImpl.searchUser, and checks the HTML that BpmActorComponent
 * renders for a list of next steps by looking for substrings in its toString. Branches come from a
 * helper that fills every list the component is given, so only the activity, order, select type
 * and users vary between cases. BpmActorComponentBranchSelector is checked to find a branch by its
 * activity name.
 */
package ixrano.platform6.bpmreform.actor;

import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmreform.actor.component.BpmActorComponent;
import ixrano.platform6.bpmreform.actor.component.BpmActorComponentBranchSelector;
import ixrano.platform6.bpmreform.actor.impl.BpmActorSelectorServiceImpl;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The second selector's rules: searching a user list by name or pinyin, and the branches of a fork. */
class ActorSelectorRulesTest {

    private static UserImpl user(String id, String name) {
        UserImpl u = new UserImpl();
        u.setId(id);
        u.setName(name);
        return u;
    }

    /**
     * The alias is the activity name plus " step", and this alias is the text the ordering
     * assertion searches for. Every other list is set to an empty mutable list instead of being
     * left unset.
     */
    private static TaskVoForUserSelect branch(String activityName, String order, String userSelectType, UserImpl... users) {
        TaskVoForUserSelect vo = new TaskVoForUserSelect();
        Map<String, String> attr = new HashMap<String, String>();
        attr.put("activityName", activityName);
        attr.put("activityAlias", activityName + " step");
        attr.put("userSelectType", userSelectType);
        vo.setCurrentActivityAttr(attr);
        vo.setOrder(order);
        vo.setUserList(new ArrayList<UserImpl>(Arrays.asList(users)));
        vo.setDeptList(new ArrayList<>());
        vo.setOrgList(new ArrayList<>());
        vo.setRoleList(new ArrayList<>());
        vo.setGroupList(new ArrayList<>());
        vo.setPositionList(new ArrayList<>());
        vo.setModelList(new ArrayList<>());
        return vo;
    }

    @Test
    void searchFindsUsersByPartOfTheNameOrOfItsPinyinInAnyCase() {
        // The expected hits work as follows. "赵" matches a name directly. "LiSi" matches the
        // pinyin of the first name despite the different case. "liu" matches only the pinyin of
        // the second name, giving one result. "wang" matches nothing. An empty query keeps all
        // three.
        List<UserImpl> users = Arrays.asList(user("lisi", "李四"), user("zhaoliu", "赵六"), user("sunqi", "孙七"));
        BpmActorSelectorServiceImpl service = new BpmActorSelectorServiceImpl();
        assertEquals("zhaoliu", service.searchUser("赵", users).get(0).getId());
        assertEquals("lisi", service.searchUser("LiSi", users).get(0).getId());
        assertEquals(1, service.searchUser("liu", users).size());
        assertEquals(0, service.searchUser("wang", users).size());
        assertEquals(3, service.searchUser("", users).size());
    }

    @Test
    void aForkShowsOneRowPerBranchInOrderAndEachBranchIsFoundByItsStep() {
        // The legal branch has order "2" and the finance branch order "1", yet legal comes first
        // in the list. The ordering assertion therefore shows that rows follow order, not list
        // position.
        TaskVoForUserSelect legal = branch("legalReview", "2", "select", user("zhouba", "周八"));
        TaskVoForUserSelect finance = branch("financeReview", "1", "auto", user("sunqi", "孙七"));
        List<TaskVoForUserSelect> next = new ArrayList<TaskVoForUserSelect>(Arrays.asList(legal, finance));
        String html = new BpmActorComponent(next, "dosubmit").toString();
        assertTrue(html.indexOf("financeReview step") < html.indexOf("legalReview step"), html);
        // Finance, with order 1, is rendered as row 0, so its input carries the suffix __0. Its
        // value is the auto-selected user's name followed by a space.
        assertTrue(html.contains("id=\"selectBrachActorUser_input__0\" name=\"selectBrachActorUser_input__0\"")
                && html.contains("value=\"孙七 \""), html);
        // Each branch gets its own JavaScript array and its own selector call, both keyed by the
        // activity name.
        assertTrue(html.contains("selectorDataBranch(branchSelectedUser_financeReview,'financeReview',outcome)"), html);
        assertTrue(html.contains("var branchSelectedUser_legalReview = new Array();"), html);

        TaskVoForUserSelect task = new TaskVoForUserSelect();
        task.setNextTask(next);
        // assertSame shows the selector hands back the very nextTask entry whose activity name
        // matches. A name that no branch has gives null.
        assertSame(legal, new BpmActorComponentBranchSelector(task, "legalReview").getBranchSelector());
        assertNull(new BpmActorComponentBranchSelector(task, "leaderApprove").getBranchSelector());
    }

    @Test
    void autoSelectedNamesAreWrittenAsTextInTheSelectedPaneAndTheBranchInput() {
        // A name containing &, < and > checks that names are HTML-escaped both as label text and
        // inside an attribute value.
        TaskVoForUserSelect leader = branch("leaderApprove", "1", "auto", user("zhangsan", "Tom & <Jerry>"));
        leader.getCurrentActivityAttr().put("executionId", "approve.1");
        String single = new BpmActorComponent(new ArrayList<TaskVoForUserSelect>(Arrays.asList(leader)), "dosubmit").toString();
        assertTrue(single.contains("<label>Tom &amp; &lt;Jerry&gt;</label>"), single);
        TaskVoForUserSelect legal = branch("legalReview", "2", "select", user("zhouba", "周八"));
        // With two branches the fork layout is rendered, and the auto-selected name appears,
        // escaped, in the branch input's value instead of a label.
        String fork = new BpmActorComponent(new ArrayList<TaskVoForUserSelect>(Arrays.asList(leader, legal)), "dosubmit").toString();
        assertTrue(fork.contains("value=\"Tom &amp; &lt;Jerry&gt; \""), fork);
    }
}
