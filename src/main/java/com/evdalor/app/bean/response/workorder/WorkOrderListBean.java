/*
 * Models a page of work orders: a total count plus rows, each row pairing a WorkorderVo record
 * with a Task, and each Task carrying a list of Actioner entries. No class here has setters, so
 * its fields can only be filled through reflection, such as by a JSON mapper; unset ints read 0
 * and unset strings or lists read null. The toString methods nest, so printing the outer bean
 * prints every row, record, task and actioner in turn.
 */
package com.evdalor.app.bean.response.workorder;

import java.util.List;

public class WorkOrderListBean {
    /**
     * Stored apart from rows, and nothing in this class keeps it equal to rows.size().
     */
    private int total;
    private List<WorkOrderItem> rows;

    public int getTotal() {
        return total;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bean; null if no rows
     * were set.
     */
    public List<WorkOrderItem> getRows() {
        return rows;
    }

    @Override
    public String toString() {
        return "WorkOrderListBean{" +
                "total=" + total +
                ", rows=" + rows +
                '}';
    }


    /**
     * One row of the page; either part may be null if the source left it out.
     */
    public static class WorkOrderItem{
        private WorkorderVo workorderVo;
        private Task task;

        public WorkorderVo getWorkorderVo() {
            return workorderVo;
        }

        public Task getTask() {
            return task;
        }

        @Override
        public String toString() {
            return "WorkOrderItem{" +
                    "workorderVo=" + workorderVo +
                    ", task=" + task +
                    '}';
        }
    }

    /**
     * Work order record with int ids, so a missing id reads 0 and looks the same as a real id of
     * 0.
     */
    public static class WorkorderVo{
        private int id;
        private int startUserId;
        private int executorId;
        private int stationId;
        private int nodeType;
        private int nodeId;
        private int attachedEventId;
        /**
         * Start, end, create and update times are kept as strings; no format is checked or parsed
         * in this class.
         */
        private String startTime;
        private String endTime;
        private String title;
        private String reason;
        private String state;
        private String processInstanceId;
        private String createTime;
        private String updateTime;
        private String type;
        private String startUsername;
        private String stationName;
        private String nodeName;
        private String eventDesc;
        /**
         * Numeric code kept apart from the text state and finished fields; the class never checks
         * them against each other.
         */
        private int flowStateCode;
        private String finished;

        public int getId() {
            return id;
        }

        public int getStartUserId() {
            return startUserId;
        }

        public int getExecutorId() {
            return executorId;
        }

        public int getStationId() {
            return stationId;
        }

        public int getNodeType() {
            return nodeType;
        }

        public int getNodeId() {
            return nodeId;
        }

        public int getAttachedEventId() {
            return attachedEventId;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getTitle() {
            return title;
        }

        public String getReason() {
            return reason;
        }

        public String getState() {
            return state;
        }

        public String getProcessInstanceId() {
            return processInstanceId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getType() {
            return type;
        }

        public String getStartUsername() {
            return startUsername;
        }

        public String getStationName() {
            return stationName;
        }

        public String getNodeName() {
            return nodeName;
        }

        public String getEventDesc() {
            return eventDesc;
        }

        public int getFlowStateCode() {
            return flowStateCode;
        }

        public String getFinished() {
            return finished;
        }

        /**
         * Int fields print bare and string fields in quotes, so a null title prints as
         * title='null', not as an absent field.
         */
        @Override
        public String toString() {
            return "WorkorderVo{" +
                    "id=" + id +
                    ", startUserId=" + startUserId +
                    ", executorId=" + executorId +
                    ", stationId=" + stationId +
                    ", nodeType=" + nodeType +
                    ", nodeId=" + nodeId +
                    ", attachedEventId=" + attachedEventId +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", title='" + title + '\'' +
                    ", reason='" + reason + '\'' +
                    ", state='" + state + '\'' +
                    ", processInstanceId='" + processInstanceId + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", updateTime='" + updateTime + '\'' +
                    ", type='" + type + '\'' +
                    ", startUsername='" + startUsername + '\'' +
                    ", stationName='" + stationName + '\'' +
                    ", nodeName='" + nodeName + '\'' +
                    ", eventDesc='" + eventDesc + '\'' +
                    ", flowStateCode=" + flowStateCode +
                    ", finished='" + finished + '\'' +
                    '}';
        }
    }

    /**
     * Its id is a String, unlike the int id of WorkorderVo, so the two ids cannot be compared
     * directly.
     */
    public static class Task{
        private String id;
        private String name;
        private String createTime;
        private String endTime;
        private List<Actioner> actioners;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getEndTime() {
            return endTime;
        }

        /**
         * Returns the stored list itself, or null when no actioners were set.
         */
        public List<Actioner> getActioners() {
            return actioners;
        }

        @Override
        public String toString() {
            // The printed label is "Tast{", so searching logs for this object needs that exact
            // text.
            return "Tast{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", actioners=" + actioners +
                    '}';
        }
    }

    /**
     * One person tied to a task, given by an int id (0 if absent) and a name.
     */
    public static class Actioner{
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // A null name prints as name='null'.
            return "Actioner{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

}
