/*
 * Gson model of the pay-list response: one obj holding the user's signing parameters and the list
 * of payment accounts. Gson fills the fields by reflection, so their upper-case names must match
 * the JSON keys exactly. There are no setters, and a missing key leaves null.
 */
package brameza.commerce.views.offline_qrcode_tsm.model;

import java.util.List;

public class V2PayList {
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        /**
         * Encrypted in HashKeyCipher's form; OfflineQrHelper decrypts it before signing.
         */
        private String USERHASHKEY;
        /**
         * Leads every QR payload, and prefixes payCode to form a bar-code number.
         */
        private String BARCODE;
        /**
         * VERSION through OFFLINEUSERDATA are copied verbatim into the signed fields, in the order
         * OfflineQrHelper passes them.
         */
        private String VERSION;
        private String KEYID;
        private String OFFLINEEFFECTIVETIME;
        private String OFFLINEUSERDATA;
        /**
         * Accounts in display order. OfflineQrHelper reads an entry's SNAME by its position.
         */
        private List<LISTBean> LIST;

        public String getUSERHASHKEY() {
            return USERHASHKEY;
        }

        public String getBARCODE() {
            return BARCODE;
        }

        public String getVERSION() {
            return VERSION;
        }

        public String getKEYID() {
            return KEYID;
        }

        public String getOFFLINEEFFECTIVETIME() {
            return OFFLINEEFFECTIVETIME;
        }

        public String getOFFLINEUSERDATA() {
            return OFFLINEUSERDATA;
        }

        public List<LISTBean> getLIST() {
            return LIST;
        }

        /**
         * One payment account entry of LIST.
         */
        public static class LISTBean {
            /**
             * The name used in the bar-code title.
             */
            private String SNAME;
            private String PICURL;
            private String ACCOUNT;
            private String VALUE;
            private String DESCPAY;

            public String getSNAME() {
                return SNAME;
            }

            public String getPICURL() {
                return PICURL;
            }

            public String getACCOUNT() {
                return ACCOUNT;
            }

            public String getVALUE() {
                return VALUE;
            }

            public String getDESCPAY() {
                return DESCPAY;
            }
        }
    }
}
