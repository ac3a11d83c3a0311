/*
 * Response model listing Program entries, each with id, status, approval URL, title and type
 * fields and procProps key/value pairs, shaped like ApprovalInfo.Program without the applicant
 * fields.
 */
package com.obbelor.wisdomeducation.bean;

import com.obbelor.wisdomeducation.utils.net.RBResponse;

import java.util.ArrayList;

/**
 * 消息的
 */
public class MessageProgramInfo extends RBResponse {

    public ArrayList<Program> list;


    public class Program {
        public String id;
        public String status;
        public String approvalUrl;
        public String title;
        public String typeName;
        public String type;
        public ArrayList<ProcProps> procProps;

        public class ProcProps {
            public String key;
            public String value;
        }
    }
}
